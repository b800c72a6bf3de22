// Stand-in for the ksoap2-android library's SoapSerializationEnvelope: the envelope that DataFunction
// fills with its request and from which it reads the reply.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // .NET services expect the method's parameters in the method's namespace.
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's first property, the method's result. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body.properties.values().iterator().next();
    }
}
