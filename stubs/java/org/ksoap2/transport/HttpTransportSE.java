// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope with its SOAPAction over HttpURLConnection
// and parses the answer into the envelope.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    /**
     * debug is never read, so no request or response dump is kept, unlike ksoap2.
     */
    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Always the SOAP 1.1 content type, unlike ksoap2, which sends application/soap+xml for
        // VER12.
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, StandardCharsets.UTF_8.name());
            xml.startDocument(StandardCharsets.UTF_8.name(), null);
            envelope.write(xml);
            xml.endDocument();
        }
        int code = connection.getResponseCode();
        try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, StandardCharsets.UTF_8.name());
            envelope.parse(parser);
        } catch (XmlPullParserException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
