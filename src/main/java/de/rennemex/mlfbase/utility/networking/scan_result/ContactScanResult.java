package de.rennemex.mlfbase.utility.networking.scan_result;

import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;

/**
 * The abstract base class for the different types of Contact scan result
 */
public abstract class ContactScanResult {
    // the original code from the scan result
    public String codeValue;

    // the Id we have found in the code
    public String Id;

    // if this result is valid
    public boolean isValid;

    // the detected code type
    public VCardQrCodeType vCardQrCodeType;
}
