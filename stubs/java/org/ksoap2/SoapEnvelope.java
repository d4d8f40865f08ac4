// Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not served): the SOAP versions.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
}
