/*
 * Reads the settings of a contact-exchange feature: texts and titles for contacts, scanning and
 * vCard editing, vCard field names, JWT options, and the QR code type. getNetworkingConfig builds
 * an instance for the first feature of type Networking that PEConfigReader reports.
 * getVcardQrCodeType is the only getter that interprets its value. It maps the configured text to
 * a VCardQrCodeType, ignoring case, and returns null for anything else. Every other getter returns
 * its key's value unchanged.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;

public class NetworkingConfig extends BaseConfig {
    public NetworkingConfig(String fName) {
        super(fName);
    }

    /**
     * Creates a new instance on every call and looks up the first feature name again each time.
     * The name is passed to the constructor without checking it first.
     */
    public static NetworkingConfig getNetworkingConfig() {
        String firstFeatureName = PEConfigReader.getFirstFeatureName(Feature.Networking);
        return new NetworkingConfig(firstFeatureName);
    }

    /**
     * Contact editing and vCard editing are switched by separate keys, so one can be on while the
     * other is off.
     */
    public boolean isAllowedContactEditing() {
        return this.module.getBool("AllowContactEditing");
    }

    public boolean isAllowedVcardEditing() {
        return this.module.getBool("AllowVcardEditing");
    }

    public String getContactDeleteText() {
        return this.module.getString("ContactDeleteText");
    }

    public String getContactNewText() {
        return this.module.getString("ContactNewText");
    }

    /**
     * Returned as a raw int; this class sets no unit and no default.
     */
    public int getContactNewTextDuration() {
        return this.module.getInt("ContactNewTextDuration");
    }

    public String getContactsEmptyText() {
        return this.module.getString("ContactsEmptyText");
    }

    public String getContactTitle() {
        return this.module.getString("ContactTitle");
    }

    public String getContactsTitle() {
        return this.module.getString("ContactsTitle");
    }

    public String getDeleteContactButtonText() {
        return this.module.getString("DeleteContactButtonText");
    }

    public String getJwtAudience() {
        return this.module.getString("JwtAudience");
    }

    /**
     * The method name mentions seconds, but the key is JwtExpirationInterval and the value is
     * returned without any conversion.
     */
    public int getJwtExpirationIntervalInSeconds() {
        return this.module.getInt("JwtExpirationInterval");
    }

    /**
     * The secret is read as a plain configuration string like any other text.
     */
    public String getJwtSecret() {
        return this.module.getString("JwtSecret");
    }

    /**
     * Expiration and signature use are independent switches read from separate keys.
     */
    public boolean isJwtUseExpiration() {
        return this.module.getBool("JwtUseExpiration");
    }

    public boolean isJwtUseSignature() {
        return this.module.getBool("JwtUseSignature");
    }

    public String getScan2Text() {
        return this.module.getString("Scan2Text");
    }

    public String getScan2CancelButtonText() {
        return this.module.getString("Scan2CancelButtonText");
    }

    public String getScan2SaveButtonText() {
        return this.module.getString("Scan2SaveButtonText");
    }

    public String getScanErrorText() {
        return this.module.getString("ScanErrorText");
    }

    /**
     * The scan errors use separate texts for a general failure, a duplicate contact and the "Me"
     * case (ScanErrorMeText).
     */
    public String getScanErrorDuplicateText() {
        return this.module.getString("ScanErrorDuplicateText");
    }

    public String getScanErrorMeText() {
        return this.module.getString("ScanErrorMeText");
    }

    public String getScanHelpText() {
        return this.module.getString("ScanHelpText");
    }

    public String getScanHelpTitle() {
        return this.module.getString("ScanHelpTitle");
    }

    public String getScanHelpImageId() {
        return this.module.getString("ScanHelpImageId");
    }

    public String getScanText() {
        return this.module.getString("ScanText");
    }

    public boolean isUseFavorites() {
        return this.module.getBool("UseFavorites");
    }

    public boolean isUseSharing() {
        return this.module.getBool("UseSharing");
    }

    public String getVcardEditText() {
        return this.module.getString("VcardEditText");
    }

    public String getVcardEmailField() {
        return this.module.getString("VcardEmailField");
    }

    public String getVcardEmailTitle() {
        return this.module.getString("VcardEmailTitle");
    }

    public String getVcardNoteTitle() {
        return this.module.getString("VcardNoteTitle");
    }

    public String getVcardFirstnameField() {
        return this.module.getString("VcardFirstnameField");
    }

    public String getVcardFirstnameTitle() {
        return this.module.getString("VcardFirstnameTitle");
    }

    public String getVcardNameField() {
        return this.module.getString("VcardNameField");
    }

    public String getVcardNameTitle() {
        return this.module.getString("VcardNameTitle");
    }

    public String getVcardNamePrefixField() {
        return this.module.getString("VcardNamePrefixField");
    }

    public String getVcardNamePrefixTitle() {
        return this.module.getString("VcardNamePrefixTitle");
    }

    public String getVcardNoDataText() {
        return this.module.getString("VcardNoDataText");
    }

    public String getVcardNoteField() {
        return this.module.getString("VcardNoteField");
    }

    public String getVcardOrgField() {
        return this.module.getString("VcardOrgField");
    }

    public String getVcardOrgTitle() {
        return this.module.getString("VcardOrgTitle");
    }

    public String getVcardPhotoField() {
        return this.module.getString("VcardPhotoField");
    }

    public String getVcardPhotoId() {
        return this.module.getString("VcardPhotoId");
    }

    public VCardQrCodeType getVcardQrCodeType() {
        // The configured text goes through the project's StringUtils.defaultString and is then
        // lower-cased. For example, "VCard" and "vcard" both select VCard, "OSAG:Contact" selects
        // OsagContact, and "ID" selects ID.
        String vcardQrCodeType = StringUtils.defaultString(this.module.getString("VcardQrCodeType")).toLowerCase();
        // A starting value that the second switch has no case for, so text that matches none of
        // the three names reaches the null return.
        char c = 65535;
        switch (vcardQrCodeType) {
            case "id":
                c = 2;
                break;
            case "osag:contact":
                c = 1;
                break;
            case "vcard":
                c = 0;
                break;
        }

        // Turns the index chosen above into the enum value: 0 is VCard, 1 is OsagContact, 2 is ID.
        switch (c) {
            case 0:
                return VCardQrCodeType.VCard;
            case 1:
                return VCardQrCodeType.OsagContact;
            case 2:
                return VCardQrCodeType.ID;
        }

        // Reached for any unrecognised text, so callers must handle a null type.
        return null;
    }


    /**
     * The version and the URL for the QR code are returned as raw strings; nothing here checks
     * that they fit the chosen type.
     */
    public String getVcardQrCodeTypeVersion() {
        return this.module.getString("VcardQrCodeTypeVersion");
    }

    public String getVcardQrCodeUrl() {
        return this.module.getString("VcardQrCodeUrl");
    }


    public String getVcardTelField() {
        return this.module.getString("VcardTelField");
    }

    public String getVcardTelTitle() {
        return this.module.getString("VcardTelTitle");
    }

    public String getVcardText() {
        return this.module.getString("VcardText");
    }

    public String getVcardTitle() {
        return this.module.getString("VcardTitle");
    }

    public String getVcardTitleField() {
        return this.module.getString("VcardTitleField");
    }

    public String getVcardTitleTitle() {
        return this.module.getString("VcardTitleTitle");
    }

    /**
     * The export file name is returned exactly as configured, with no extension or path added
     * here.
     */
    public String getExportFilename() {
        return this.module.getString("ExportFilename");
    }

}
