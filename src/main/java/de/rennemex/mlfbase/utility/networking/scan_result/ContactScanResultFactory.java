package de.rennemex.mlfbase.utility.networking.scan_result;

import de.rennemex.mlfbase.utility.networking.NetworkingHelper;
import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;

/**
 * This factory determines which sub class of the {@link ContactScanResult} have to be instantiated.
 * The rules are the following:
 * <ul>
 * <li>If the {@link VCardQrCodeType} returns {@link VCardQrCodeType#ID} we create and instance of {@link ContactScanTypeIdResult}. This indicates that the scan result contains the id of the contact.</li>
 * <li>If the {@link VCardQrCodeType} returns {@link VCardQrCodeType#VCard} we create and instance of {@link ContactScanTypeVCardResult} This indicates that the scan result contains the vcard of the contact.</li>
 * <li>If the {@link VCardQrCodeType} returns {@link VCardQrCodeType#OsagContact} we create and instance of {@link ContactScanTypeOsagContactResult} This indicates that the scan result contains the OSAG contact data in the OSAG Layout.</li>
 * </ul>
 */
public class ContactScanResultFactory {

    /**
     * Determines which sub class of the {@link ContactScanResult} have to be instantiated
     * based on the code Value of the scan result.
     * @param codeValue the value of the scan result
     * @return the {@link ContactScanResult}
     */
    public static ContactScanResult getScanResult(String codeValue) {
        // The detected type decides which subclass parses the code; each subclass then sets its
        // own type field rather than taking this value.
        VCardQrCodeType vCardQrCodeType = NetworkingHelper.getVCardQrCodeType(codeValue);

        // Callers must handle null: it comes back both when no type is detected and for any type
        // that has no case below.
        if (vCardQrCodeType == null) {
            return null;
        }

        switch (vCardQrCodeType) {

            case ID:
                return new ContactScanTypeIdResult(codeValue);
            case VCard:
                return new ContactScanTypeVCardResult(codeValue);
            case OsagContact:
                return new ContactScanTypeOsagContactResult(codeValue);
            default:
                return null;
        }
    }
}
