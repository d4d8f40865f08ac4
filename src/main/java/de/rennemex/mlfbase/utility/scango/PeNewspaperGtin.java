package de.rennemex.mlfbase.utility.scango;

import java.io.Serializable;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

/**
 * A press GTIN: 3-digit prefix, 5-digit title number, 4-digit price in cents, check digit. The
 * article number is the title number, with the prefix in front when PressGtinPrefixIsArtNo.
 */
public class PeNewspaperGtin implements Serializable {
    private final String gtin;
    private final String articleNumber;
    private final String description;
    private final int priceInCent;
    private final boolean valid;

    public PeNewspaperGtin(String gtin, ScanGoConfig config) {
        this.gtin = gtin;
        this.valid = gtin != null && gtin.length() == 13 && PeGtinType.hasValidCheckDigit(gtin);
        this.articleNumber = valid ? (config.getPressGtinPrefixIsArtNo() ? gtin.substring(0, 8) : gtin.substring(3, 8)) : null;
        this.priceInCent = valid ? Integer.parseInt(gtin.substring(8, 12)) : 0;
        this.description = config.getPressGtinDescription();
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
