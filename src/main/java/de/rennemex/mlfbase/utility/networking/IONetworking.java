/*
 * Writes contacts to a semicolon-separated CSV file, writes a text file, and reads a text file
 * back as one string. Both writers begin with the byte order mark character 0xFEFF encoded as
 * UTF-8. The reader decodes with the platform default charset and joins lines without separators.
 * Failures are printed or logged and reported as false or as partial content rather than thrown.
 */
package de.rennemex.mlfbase.utility.networking;

import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;

public class IONetworking {

    /**
     * Returns true only when every record was written and flushed. An exception while closing in
     * the finally block is only logged and does not change the result already chosen.
     */
    public static boolean writeFileWithCSVPrinter(String fileName, List<VCardsModel> contacts){
        CSVPrinter csvPrinter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // Files.newBufferedWriter encodes as UTF-8 and creates or truncates the file. The
            // 0xFEFF char is written before the CSV printer exists, so it comes before the header
            // row.
            bufferedWriter = Files.newBufferedWriter(Paths.get(fileName));
            bufferedWriter.write(0xFEFF);

            // Every field is quoted and separated by ';'. The header titles come from the
            // networking config, and their order must stay in step with the record columns printed
            // below.
            var format = CSVFormat.EXCEL
                    .withQuoteMode(QuoteMode.ALL)
                    .withDelimiter(';')
                    .withHeader(NetworkingConfig.getNetworkingConfig().getVcardNameTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardFirstnameTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardNamePrefixTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardTitleTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardOrgTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardEmailTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardTelTitle(),
                            NetworkingConfig.getNetworkingConfig().getVcardNoteTitle());
            csvPrinter = new CSVPrinter(bufferedWriter, format);
            for (var contact : contacts) {
                csvPrinter.printRecord(
                        contact.getName(),
                        contact.getFirstName(),
                        contact.getNamePrefix(),
                        contact.getJobTitle(),
                        contact.getOrganization(),
                        contact.getEmail(),
                        contact.getPhone(),
                        contact.getNote()
                );
            }
            csvPrinter.flush();
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Closing the printer also closes the writer it wraps. The writer is closed directly
            // only when the printer was never created.
            if (csvPrinter != null){
                try {
                    csvPrinter.flush();
                    csvPrinter.close();
                } catch (IOException e) {
                    Logger.LogDebug(e.getLocalizedMessage());
                }
            } else if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Logger.LogDebug(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * The FileOutputStream truncates any existing file. PrintWriter does not throw on write
     * errors, so the catch only sees failures to open the file. After the value and a line
     * separator, a fixed sample string is appended.
     */
    public static void writeFileWithPrintWriter(String fileName, String value) {
        try(PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8));){
            out.write(0xFEFF);
            out.write(value);
            out.write(System.lineSeparator());
            out.write("testadfaaädööß");
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }

    public static String readFile(String fileName) {
        String content = "";
        // Lines are joined with no separator, so a file holding "a" and "b" on two lines reads
        // back as "ab". On an IOException the text read so far is returned, and a missing file
        // gives the empty string. A leading 0xFEFF is not removed.
        try (FileInputStream fileInputStream = new FileInputStream (fileName)) {
            DataInputStream in = new DataInputStream (fileInputStream );
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ( (strLine = br.readLine()) != null) {
                content += strLine;
            }
            in.close();
            return content;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return content;
    }
}
