package de.rennemex.mlfbase.utility.scango;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

/**
 * A press GTIN: 3-digit prefix, 5-digit title number, 4-digit price in cents, check digit. The
 * article number is the title number, with the prefix in front when PressGtinPrefixIsArtNo.
 */
public class PeNewspaperGtin extends PePricedGtin {

    public PeNewspaperGtin(String gtin, ScanGoConfig config) {
        super(gtin, config.getPressGtinPrefixIsArtNo() ? 0 : 3, 8, config.getPressGtinDescription());
    }
}
