// Stand-in for the ksoap2-android library's SoapEnvelope (no registry here serves ksoap2): a SOAP
// envelope with its request body (bodyOut) and reply body (bodyIn), written from DataFunction's calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
