package de.rennemex.mlfbase.utility.scango;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

/**
 * A deposit slip GTIN: prefix 980, 4-digit slip number, 5-digit amount in cents, check digit.
 */
public class PeDepositSlipGtin extends PePricedGtin {

    public PeDepositSlipGtin(String gtin, ScanGoConfig config) {
        super(gtin, 3, 7, config.geDepositGtinDescription());
    }
}
