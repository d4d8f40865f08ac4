package de.rennemex.mlfbase.utility.scango;

import java.io.Serializable;

/**
 * A 13-digit GTIN that carries its article number and, right after it, its price in cents, at
 * fixed places before the check digit.
 */
abstract class PePricedGtin implements Serializable {
    private final String gtin;
    private final String articleNumber;
    private final String description;
    private final int priceInCent;
    private final boolean valid;

    PePricedGtin(String gtin, int articleStart, int priceStart, String description) {
        this.gtin = gtin;
        this.valid = gtin != null && gtin.length() == 13 && PeGtinType.hasValidCheckDigit(gtin);
        this.articleNumber = valid ? gtin.substring(articleStart, priceStart) : null;
        this.priceInCent = valid ? Integer.parseInt(gtin.substring(priceStart, 12)) : 0;
        this.description = description;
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
