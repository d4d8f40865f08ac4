package de.rennemex.mlfbase.utility.networking.scan_result;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.networking.QRCodeTypeOsagContactHelper;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;

/**
 * An instance of this class describes the scan result if the
 * code contains OSAG contact data in the OSAG Layout.
 */
public class ContactScanTypeOsagContactResult extends ContactScanResult {

    // the vcard we have found
    public VCard vCard;

    /**
     * The parsed vCard is read right after parsing, so the parser must return an object even for
     * input it cannot read. Unlike an id scan, a user id alone is not enough: a second name is
     * required too.
     */
    public ContactScanTypeOsagContactResult(String codeValue) {
        // we store the code
        this.codeValue = codeValue;

        // set the type
        vCardQrCodeType = VCardQrCodeType.OsagContact;

        // let's parse our code
        vCard = QRCodeTypeOsagContactHelper.parseQRCodeTypeOsagContact(codeValue);

        // let's store the id we found
        this.Id = vCard.UserId;

        // valid if the vCard contains at least a userID and a name
        this.isValid = !TextUtils.isEmpty(vCard.UserId) && !TextUtils.isEmpty(vCard.SecondName);
    }
}
