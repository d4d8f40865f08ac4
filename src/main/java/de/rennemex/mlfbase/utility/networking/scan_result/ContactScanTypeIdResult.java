package de.rennemex.mlfbase.utility.networking.scan_result;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;

/**
 * An instance of this class describes the scan result if the
 * code contains the id of the contact we want to check.
 */
public class ContactScanTypeIdResult extends ContactScanResult {
    /**
     * The whole code value is taken as the id, so the result is valid whenever the scanned code is
     * not null or empty.
     */
    public ContactScanTypeIdResult(String codeValue) {
        // we store the code
        this.codeValue = codeValue;

        // set the type
        vCardQrCodeType = VCardQrCodeType.ID;

        // the id of the contact
        this.Id = codeValue;

        // we have found a valid result if the contact id is not null or empty
        this.isValid = !TextUtils.isEmpty(Id);
    }
}
