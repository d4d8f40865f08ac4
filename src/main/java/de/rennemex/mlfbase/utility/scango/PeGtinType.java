package de.rennemex.mlfbase.utility.scango;

/**
 * The kinds of GTIN by their GS1 prefix (toString); the first prefix that a code starts with
 * decides, and none (empty prefix) matches every other code. The order is fixed: the scanners
 * switch on the ordinals.
 */
public enum PeGtinType {
    instore("2"),
    newspaperFullVAT("434"),
    newspaperReducedVAT("414"),
    newspaperFullVATWithDisc("439"),
    newspaperReducedVATWithDisc("419"),
    book("978"),
    depositSlip("980"),
    voucher981("981"),
    voucher982("982"),
    voucher983("983"),
    voucher984("984"),
    voucher985("985"),
    voucher986("986"),
    voucher987("987"),
    voucher988("988"),
    voucher989("989"),
    voucher99("99"),
    none("");

    private final String prefix;

    PeGtinType(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return prefix;
    }

    /** True when the last digit of an EAN-8 or EAN-13 is its check digit. */
    static boolean hasValidCheckDigit(String gtin) {
        if (gtin == null || !gtin.matches("\\d{8}|\\d{13}")) {
            return false;
        }
        int sum = 0;
        for (int i = gtin.length() - 2, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (gtin.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10 == gtin.charAt(gtin.length() - 1) - '0';
    }
}
