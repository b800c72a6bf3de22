// Stand-in for the ksoap2-android library's HttpTransportSE: posts a SOAP 1.1 envelope over
// HttpURLConnection and reads the reply's body element into the envelope's bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject out = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV).append("\"><v:Body>");
        xml.append(dotNet ? "<" + out.name + " xmlns=\"" + out.namespace + "\">"
                : "<n0:" + out.name + " xmlns:n0=\"" + out.namespace + "\">");
        for (Map.Entry<String, Object> p : out.properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        xml.append(dotNet ? "</" + out.name + ">" : "</n0:" + out.name + ">").append("</v:Body></v:Envelope>");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] request = xml.toString().getBytes("UTF-8");
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream os = conn.getOutputStream();
            os.write(request);
            os.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] reply = in == null ? new byte[0] : in.readAllBytes();
            Element body = null;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
                body = firstChild(firstChild(root));
            } catch (Exception e) {
                // not a SOAP reply: reported below with the HTTP status
            }
            if (body != null && body.getLocalName().equals("Fault")) {
                throw new IOException(body.getElementsByTagName("faultstring").item(0).getTextContent());
            }
            if (code >= 400 || body == null) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            SoapObject in2 = new SoapObject(body.getNamespaceURI(), body.getLocalName());
            for (Element p = firstChild(body); p != null; p = next(p)) {
                in2.addProperty(p.getLocalName(), p.getTextContent());
            }
            envelope.bodyIn = in2;
        } finally {
            conn.disconnect();
        }
    }

    private static Element firstChild(Node n) {
        return n == null ? null : element(n.getFirstChild());
    }

    private static Element next(Node n) {
        return element(n.getNextSibling());
    }

    private static Element element(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
