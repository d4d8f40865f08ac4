package de.rennemex.mlfbase.utility.scango;

import java.io.Serializable;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

/**
 * A deposit slip GTIN: prefix 980, 4-digit slip number, 5-digit amount in cents, check digit.
 */
public class PeDepositSlipGtin implements Serializable {
    private final String gtin;
    private final String articleNumber;
    private final String description;
    private final int priceInCent;
    private final boolean valid;

    public PeDepositSlipGtin(String gtin, ScanGoConfig config) {
        this.gtin = gtin;
        this.valid = gtin != null && gtin.length() == 13 && PeGtinType.hasValidCheckDigit(gtin);
        this.articleNumber = valid ? gtin.substring(3, 7) : null;
        this.priceInCent = valid ? Integer.parseInt(gtin.substring(7, 12)) : 0;
        this.description = config.geDepositGtinDescription();
    }

    public boolean isValid() {
        return valid;
    }

    public String getGtin() {
        return gtin;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public String getDescription() {
        return description;
    }

    public int getPriceInCent() {
        return priceInCent;
    }
}
