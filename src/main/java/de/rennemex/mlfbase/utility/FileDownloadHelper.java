/*
 * Downloads a file over HTTP into the public Downloads directory and asks the media scanner to
 * index it. tryDownloadingPDF makes sure the directory exists, calls downloadFile, and on success
 * broadcasts a scan request. downloadFile uses a form POST when form parameters are given and a
 * GET otherwise. It names the file after the last path segment of the final request URL, with a
 * seconds timestamp inserted, and streams the body to disk. A null result means the download
 * failed.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

public class FileDownloadHelper {
    /**
     * Ends in a url query parameter, so a document address is appended directly after it to show
     * the document in an embedded viewer.
     */
    public static final String PDF_GOOGLE_DOCS_URL = "https://docs.google.com/gview?embedded=true&url=";

    public File tryDownloadingPDF(Context ctx, String url, Map<String, String> headers, Map<String, String> formParams) {

        // Only the last directory level is created, and only when it is absent.
        File directory = new File(getDirectoryDownload());
        if(!directory.exists()){
            directory.mkdir();
        }
        File outFile = downloadFile(url, headers,  formParams);

        if(outFile != null){
            makeFileVisibleForAllMedia(ctx, outFile);
        }else{
            Logger.LogDebug("Error in tryDownloadingPDF(); url:"+url);
        }

        return outFile;
    }

    private void makeFileVisibleForAllMedia(Context ctx, File file){
        //this will make our file visible for others media app.
        //else this will be visible only by this app.

        Uri uri = Uri.fromFile(file);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the system media scanner to index
        // that one path.
        Intent intentScanMedia = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        ctx.sendBroadcast(intentScanMedia);
    }

    private File downloadFile(String url, Map<String, String> headers, Map<String, String> formParams) {
        // A null or empty formParams map selects GET; any entry selects a form-encoded POST.
        boolean post = !CollectionUtils.isEmpty(formParams);

        File outputFile = null;

        try {
            Response response;
            if (post) {
                response = RequestHelper.getInstance().buildFormBodyPostRequest(url, headers, formParams);
            } else {
                response = RequestHelper.getInstance().buildGetRequest(url, headers, null);
            }

            if (response==null)
                return null;

            // The response is rejected only when its status message is not "OK" (ignoring case)
            // and its code is also not 200; either one alone lets it through.
            if(!response.message().equalsIgnoreCase("OK") && response.code() !=200)
            {
                response.close();
                return null;
            }

            String fileName = null;

            try {
                // Uses the URL of the response's request, which for a redirected call is the final
                // address. The last segment of its encoded path becomes the file name, so percent
                // escapes stay in the name.
                Uri attUri = Uri.parse("" + response.request().url());
                fileName = new File(attUri.getEncodedPath()).getName();

            } catch (Exception e) {
                Logger.LogError("Cannot be parsed: " + response.request().url());
            }

            if (fileName == null) {
                Logger.LogError("downloadFile(): fileName is null:");
                return null;
            }

            // append a timestamp (seconds) before the file extension
            int iDot = fileName.lastIndexOf(".");
            // A name such as "report.pdf" becomes "report_<seconds>.pdf". Names without a dot, or
            // whose only dot is the first character as in ".pdf", are kept as they are.
            if (iDot>0 && iDot < fileName.length()) {
                fileName = fileName.substring(0, iDot)+"_"+(System.currentTimeMillis()/1000L) + fileName.substring(iDot);
            }

            outputFile = new File(getDirectoryDownload(), fileName);


            InputStream inputStream = response.body().byteStream();
            try {
                FileOutputStream output = new FileOutputStream(outputFile);
                try {
                    // The body is copied in 32 KB chunks until read stops returning data; the
                    // nested finally blocks close the file and the body stream even when a write
                    // fails.
                    byte data[] = new byte[32768];
                    int count;
                    while ((count = inputStream.read(data)) > 0) {
                        output.write(data, 0, count);
                    }
                } finally {
                    output.close();
                }
            } finally {
                inputStream.close();
            }

        } catch (IOException e) {
            Logger.LogError(e.getMessage());
            if (outputFile != null) {
                outputFile.delete();
            }
            outputFile = null;
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        // outputFile is set before copying; an I/O error during the copy deletes the partly
        // written file and returns null.
        return outputFile;
    }

    /**
     * Path of the shared public Downloads directory on external storage, used both for creating
     * the directory and for placing the output file.
     */
    private String getDirectoryDownload(){
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

        return dir;
    }
}
