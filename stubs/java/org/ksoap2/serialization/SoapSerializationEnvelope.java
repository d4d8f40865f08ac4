// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope and reads the
// first child of the response element back as a SoapPrimitive or SoapObject.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * dotNet and implicitTypes are never read here, unlike ksoap2, where they change child
     * namespaces and xsi:type attributes.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    public Object bodyOut;
    public Object bodyIn;
    private final int version;

    public SoapSerializationEnvelope(int version) {
        // The version is only stored: the envelope is always written in the SOAP 1.1 namespace,
        // unlike ksoap2, which uses the 1.2 namespace for VER12.
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result of the call: the first property of the response element. */
    public Object getResponse() {
        // ksoap2 throws a SoapFault body, returns null for no properties and a list for several;
        // this stub does none of these.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return bodyIn;
    }

    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        writeObject(xml, (SoapObject) bodyOut, ((SoapObject) bodyOut).getNamespace());
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    private void writeObject(XmlSerializer xml, SoapObject object, String namespace) throws IOException {
        xml.startTag(namespace, object.getName());
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo p = object.getPropertyInfo(i);
            Object value = p.getValue();
            if (value instanceof SoapObject && ((SoapObject) value).getName().isEmpty()) {
                xml.startTag(namespace, p.getName());
                SoapObject inner = (SoapObject) value;
                for (int k = 0; k < inner.getPropertyCount(); k++) {
                    writeProperty(xml, inner.getPropertyInfo(k), namespace);
                }
                xml.endTag(namespace, p.getName());
            } else {
                writeProperty(xml, p, namespace);
            }
        }
        xml.endTag(namespace, object.getName());
    }

    private void writeProperty(XmlSerializer xml, PropertyInfo p, String namespace) throws IOException {
        if (p.getValue() instanceof SoapObject) {
            SoapObject inner = (SoapObject) p.getValue();
            xml.startTag(namespace, p.getName());
            for (int k = 0; k < inner.getPropertyCount(); k++) {
                writeProperty(xml, inner.getPropertyInfo(k), namespace);
            }
            xml.endTag(namespace, p.getName());
        } else {
            xml.startTag(namespace, p.getName());
            xml.text(p.getValue() == null ? "" : p.getValue().toString());
            xml.endTag(namespace, p.getName());
        }
    }

    /** Reads the element under soap:Body of a response. */
    public void parse(XmlPullParser parser) throws Exception {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parser.nextTag();
                bodyIn = readElement(parser);
                return;
            }
        }
    }

    private Object readElement(XmlPullParser parser) throws Exception {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = new SoapObject(namespace, name);
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                children = true;
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return children ? object : new SoapPrimitive(namespace, name, text.toString().trim());
    }
}
