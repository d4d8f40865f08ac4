package de.rennemex.mlfbase.utility.networking.scan_result;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.networking.QRCodeTypeVCardHelper;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;

/**
 * An instance of this class describes the scan result if the
 * code contains vcard data.
 */
public class ContactScanTypeVCardResult extends ContactScanResult {
    // the vCard we have found
    public VCard vCard;
    /**
     * As with the OSAG layout, the parser must return an object for any input. Validity needs both
     * a user id and a second name.
     */
    public ContactScanTypeVCardResult(String codeValue) {
        // we store the code
        this.codeValue = codeValue;

        // let's parse our vCard
        vCard = QRCodeTypeVCardHelper.parseQRCodeTypeVCard(codeValue);

        // set the type
        vCardQrCodeType = VCardQrCodeType.VCard;

        // let's store the id we found
        this.Id = vCard.UserId;

        // valid if the vCard contains at least a userID and a name
        this.isValid = !TextUtils.isEmpty(vCard.UserId) && !TextUtils.isEmpty(vCard.SecondName);
    }
}
