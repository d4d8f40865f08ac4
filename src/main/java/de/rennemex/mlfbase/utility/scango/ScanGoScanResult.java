/*
 * Classifies one scanned barcode string as a URL, a GTIN or a PLUK and stores the parsed parts in
 * public fields that callers read after construction. The constructor does all the work: it tests
 * URL, then GTIN, then PLUK, and the chosen handler sets type and either the data fields or
 * errorMessage. URL codes carry comma separated query parameters that lead either into the same
 * GTIN handling or into the start code fields. The feature name selects the ScanGoConfig that
 * supplies the PLUK prefix and is passed on to the specialised GTIN parsers.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.io.Serializable;

public class ScanGoScanResult implements Serializable {
    /**
     * Result kind; it stays Error unless a handler accepts the code, so callers should check it
     * before reading the other fields.
     */
    public ScanResultType type;

    public String scannedCode;
    public String gtin;
    public PeGtinType gtinType;
    public PeNewspaperGtin newspaperGtin;
    public PeInstoreGtin instoreGtin;
    public PeDepositSlipGtin depositSlipGtin;
    public String pluk;

    public String url;
    public String startCodeSecureId;
    public String startCodeBranchCode;

    /**
     * Kept when the barcode is empty or matches none of the three formats, because only the
     * handlers overwrite it; e.g. a seven digit code with no matching PLUK prefix ends as Error
     * with this message.
     */
    public String errorMessage = "No code";

    /**
     * Second comma separated query parameter of a URL code, compared against
     * CURRENT_PROTOCOL_VERSION by both URL handlers.
     */
    String urlProtocolVersion;
    String[] urlParameters;
    /**
     * Minimum parameter counts including the type and version entries: a GTIN URL needs three, a
     * start code URL four.
     */
    int[] urlParamCountGtin = new int[] { 3 };
    int[] urlParamCountStartCode = new int[] { 4 };

    private final int PLUK_MAX_LENGTH = 6;
    private final int EAN8_LENGTH = 8;
    private final int EAN13_LENGTH = 13;

    private final String CURRENT_PROTOCOL_VERSION = "1";

    private ScanGoConfig config;

    /**
     * For a null or empty barcode this returns before config is created, leaving type Error and
     * config null; the handlers below can rely on config being set.
     */
    public ScanGoScanResult(String barcode, String featureName) {
        this.type = ScanResultType.Error;

        if(TextUtils.isEmpty(barcode)) {
            return;
        }

        this.scannedCode = barcode;

        config = new ScanGoConfig(featureName);

        // The order matters: URLs first, then 8 or 13 digit codes as GTINs, and only then short
        // digit codes or prefixed codes as PLUKs, so an 8 digit code is never treated as a PLUK.
        if(isUrl(barcode)) {
            handleUrl(barcode);
        }
        else if(isGtin(barcode)) {
            handleGtin(barcode);
        }
        else if(isPluk(barcode)) {
            handlePluk(barcode);
        }
    }

    public boolean isDepositSlipGtin() {
        return depositSlipGtin != null;
    }

    public boolean isInstoreGtin() {
        return instoreGtin != null;
    }

    public boolean isNewspaperGtin() {
        return newspaperGtin != null;
    }

    /**
     * Digits only with length exactly 8 or 13; no check digit is verified here.
     */
    private boolean isGtin(String barcode) {
        return !TextUtils.isEmpty(barcode) && TextUtils.isDigitsOnly(barcode) && (barcode.length() == EAN8_LENGTH || barcode.length() == EAN13_LENGTH);
    }

    private boolean isUrl(String barcode) {
        return (barcode.toUpperCase().startsWith("HTTP://") || barcode.toUpperCase().startsWith("HTTPS://"));
    }

    private boolean isPluk(String barcode) {
        // A PLUK is either all digits and at most six characters long, or any code starting with
        // the configured PLUK prefix; without a prefix configured, only the first.
        String plukPrefix = config.getArtPlukPrefix();
        return (!TextUtils.isEmpty(barcode) && TextUtils.isDigitsOnly(barcode) && barcode.length() <= this.PLUK_MAX_LENGTH)
                || (!TextUtils.isEmpty(plukPrefix) && barcode.startsWith(plukPrefix));
    }

    /**
     * Sets type to Gtin first, so a GTIN never ends as Error here; when a specialised parser
     * rejects the code, the raw gtin is kept but gtinType is downgraded to none.
     */
    private void handleGtin(String gtin) {
        this.type = ScanResultType.Gtin;

        this.gtin = gtin;

        // Takes the first enum value whose text is a prefix of the code, so enum declaration order
        // decides between overlapping prefixes.
        for(PeGtinType gt : PeGtinType.values()) {
            if(gtin.startsWith(gt.toString())) {
                this.gtinType = gt;
                break;
            }
        }

        // Only the instore, newspaper and deposit slip kinds get a parsed object; every other kind
        // keeps just gtin and gtinType.
        switch(this.gtinType) {
            case instore:
                PeInstoreGtin igtin = new PeInstoreGtin(gtin, config);
                if(igtin.isValid()) {
                    this.instoreGtin = igtin;
                }
                else {
                    this.gtinType = PeGtinType.none;
                }
                break;
            case newspaperFullVAT:
            case newspaperReducedVAT:
            case newspaperFullVATWithDisc:
            case newspaperReducedVATWithDisc:
                PeNewspaperGtin ngtin = new PeNewspaperGtin(gtin, config);
                if(ngtin.isValid()) {
                    this.newspaperGtin = ngtin;
                }
                else {
                    this.gtinType = PeGtinType.none;
                }
                break;
            case depositSlip:
                PeDepositSlipGtin dgtin = new PeDepositSlipGtin(gtin, config);
                if(dgtin.isValid()) {
                    this.depositSlipGtin = dgtin;
                }
                else {
                    this.gtinType = PeGtinType.none;
                }
                break;
        }
    }

    /**
     * Requires at least three parameters (Math.min with 999 still yields three), then dispatches
     * on the protocol version; for version "1" the third parameter goes through handleGtin exactly
     * like a scanned barcode.
     */
    private void handleGtinUrl(String[] urlParams) {
        if(urlParams.length < Math.min(this.urlParamCountGtin[0], 999)) {
            this.type = ScanResultType.Error;
            this.errorMessage = "Not enough parameters";
            return;
        }

        this.type = ScanResultType.Gtin;

        // Any version other than "1" turns the already set Gtin type back into Error.
        switch(this.urlProtocolVersion) {
            case CURRENT_PROTOCOL_VERSION:
                if(urlParams.length < this.urlParamCountGtin[0]) {
                    this.type = ScanResultType.Error;
                    this.errorMessage = "Not enough parameters";
                    return;
                }

                handleGtin(urlParams[2]);
                break;
            default:
                this.type = ScanResultType.Error;
                this.errorMessage = "Unknown protocol version";
                return;
        }
    }

    /**
     * Stores the code as the PLUK, removing the configured prefix when the code begins with it;
     * e.g. with prefix "PL" the code "PL123" gives pluk "123", while "123" stays "123".
     */
    private void handlePluk(String barcode) {
        if(!isPluk(barcode)) {
            this.type = ScanResultType.Error;
            this.errorMessage = "Invalid PLUK";
            return;
        }

        this.type = ScanResultType.Pluk;

        this.pluk = barcode;

        String plukPrefix = config.getArtPlukPrefix();
        if(plukPrefix == null) plukPrefix = "";

        if(!TextUtils.isEmpty(plukPrefix) && barcode.startsWith(plukPrefix)) {
            this.pluk = barcode.substring(plukPrefix.length());
        }
    }

    /**
     * Same path as the GTIN URL but needs four parameters and stores the third as secure id and
     * the fourth as branch code; a null array also counts as too few parameters.
     */
    private void handleStartCode(String[] urlParams) {
        if(urlParams == null || urlParams.length < Math.min(this.urlParamCountStartCode[0], 999)) {
            this.type = ScanResultType.Error;
            this.errorMessage = "Not enough parameters";
            return;
        }

        this.type = ScanResultType.StartCode;

        switch(this.urlProtocolVersion) {
            case CURRENT_PROTOCOL_VERSION:
                if(urlParams.length < this.urlParamCountStartCode[0]) {
                    this.type = ScanResultType.Error;
                    this.errorMessage = "Not enough parameters";
                    return;
                }

                startCodeSecureId = urlParams[2];
                startCodeBranchCode = urlParams[3];
                break;
            default:
                this.type = ScanResultType.Error;
                this.errorMessage = "Unknown protocol version";
                return;
        }
    }

    private void handleUrl(String barcode) {
        this.url = barcode;

        // Query part holds comma separated parameters: type, protocol version, values...
        String[] urlParts = barcode.split("\\?");
        // No '?' or more than one fails, as does a trailing '?' with nothing after it, because
        // String.split drops trailing empty strings.
        if(urlParts.length != 2) {
            this.type = ScanResultType.Error;
            this.errorMessage = "Not enough parameters";
            return;
        }

        this.urlParameters = urlParts[1].split(",");
        // Both a type and a version are needed before dispatch; e.g. "?P=GT" alone yields one
        // parameter and fails.
        if(this.urlParameters.length < 2) {
            this.type = ScanResultType.Error;
            this.errorMessage = "No url parameters";
            return;
        }

        this.urlProtocolVersion = this.urlParameters[1];

        // The type token is matched exactly and case sensitively, so "p=gt" is an unknown type.
        switch(this.urlParameters[0]) {
            case "P=GT":
                handleGtinUrl(this.urlParameters);
                break;
            case "P=SC":
                handleStartCode(this.urlParameters);
                break;
            default:
                this.type = ScanResultType.Error;
                this.errorMessage = "Unknown type";
                return;
        }
    }

    /**
     * Builds a one line description: errors show only the message; otherwise the type, then
     * details of at most one specialised GTIN (deposit slip checked first, then instore, then
     * newspaper), then gtinType, the raw gtin and, for start codes, branch code and secure id.
     */
    @Override
    public String toString() {
        String returnValue;

        if(this.type == ScanResultType.Error) {
            returnValue = "Error Message: " + this.errorMessage;
        }
        else {
            // Type (always present)
            returnValue = "Type: " + this.type.toString();

            // ArtNr / Gtin etc.
            if(this.depositSlipGtin != null) {
                returnValue += " depositSlipGtin";

                if(!TextUtils.isEmpty(depositSlipGtin.getArticleNumber()))
                    returnValue += ", ArtNr: " + this.depositSlipGtin.getArticleNumber();

                if(!TextUtils.isEmpty(depositSlipGtin.getGtin()))
                    returnValue += ", Gtin: " + this.depositSlipGtin.getGtin();
            }
            else if(this.instoreGtin != null) {
                returnValue += " instoreGtin";

                // ScanGoEncodingType
                returnValue += " / " + this.instoreGtin.getEncodingType();

                if(!TextUtils.isEmpty(instoreGtin.getArticleNumber()))
                    returnValue += ", ArtNr: " + this.instoreGtin.getArticleNumber();

                if(!TextUtils.isEmpty(instoreGtin.getGtin()))
                    returnValue += ", Gtin: " + this.instoreGtin.getGtin();

                if(!TextUtils.isEmpty(instoreGtin.getPluk()))
                    returnValue += ", Pluk: " + this.instoreGtin.getPluk();
            }
            else if(this.newspaperGtin != null) {
                returnValue += " newspaperGtin";

                if(!TextUtils.isEmpty(newspaperGtin.getArticleNumber()))
                    returnValue += ", ArtNr: " + this.newspaperGtin.getArticleNumber();

                if(!TextUtils.isEmpty(newspaperGtin.getGtin()))
                    returnValue += ", Gtin: " + this.newspaperGtin.getGtin();
            }

            // PeGtinType
            if(this.gtinType != null && !TextUtils.isEmpty(this.gtinType.toString())) returnValue += ", gtinType: " + this.gtinType.toString();

            // Gtin
            if(!TextUtils.isEmpty(this.gtin))
                returnValue += ", Gtin: " + this.gtin;

            // BranchCode & SecureId
            if(this.type == ScanResultType.StartCode) {
                // Appended even when null, in which case the text reads "null".
                returnValue += ", BranchCode: " + this.startCodeBranchCode;
                returnValue += ", SecureId: " + this.startCodeSecureId;
            }
        }

        return returnValue;
    }
}
