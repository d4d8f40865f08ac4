/*
 * Decodes an in-store barcode into article number, PLU, value and description, trying the
 * configured templates in order. The constructor first checks the check digit, then calls read for
 * each template until one fits; that template's index also selects its description and prefix
 * flag. If the check digit is wrong or no template fits, isValid is false and the other getters
 * (except getGtin) return null, 0 or None.
 */
package de.rennemex.mlfbase.utility.scango;

import java.io.Serializable;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

/**
 * An in-store GTIN read by the first of the module's InstoreGtinTemplates that fits it. A template
 * has the code's length; digits must match, A marks article number digits, L PLU digits, P price
 * digits (cents), R discount digits (1/100 %), C the check digit, any other letter is ignored.
 * InstoreGtinPrefixIsArtNo puts the template's leading digits in front of the article number;
 * InstoreGtinDescriptions gives each template's description.
 */
public class PeInstoreGtin implements Serializable {
    private static final String DISCOUNT_PLACEHOLDER = "{Rabatt}";

    private final String gtin;
    private String articleNumber;
    private String pluk;
    private String description;
    private int value;
    private ScanGoEncodingType encodingType = ScanGoEncodingType.None;
    private boolean valid;

    public PeInstoreGtin(String gtin, ScanGoConfig config) {
        this.gtin = gtin;
        if (!PeGtinType.hasValidCheckDigit(gtin)) {
            return;
        }
        String[] templates = config.getInstoreGtinTemplates();
        String[] descriptions = config.getInstoreGtinDescriptions();
        String[] prefixIsArtNo = config.getInstoreGtinPrefixIsArtNo();
        for (int i = 0; i < templates.length && !valid; i++) {
            // The three config arrays are matched by index. A template with no flag entry is read
            // without the prefix, and one with no description entry leaves description null.
            valid = read(templates[i].trim(), i < prefixIsArtNo.length && isTrue(prefixIsArtNo[i]));
            if (valid && i < descriptions.length) {
                description = descriptions[i];
            }
        }
    }

    private static boolean isTrue(String flag) {
        // Surrounding spaces are ignored, so " TRUE " and "1" count while "yes" does not.
        return "true".equalsIgnoreCase(flag.trim()) || "1".equals(flag.trim());
    }

    private boolean read(String template, boolean prefixIsArticleNumber) {
        // A template fits only a code of exactly its length, so an EAN-8 never matches a
        // 13-character template.
        if (template.length() != gtin.length()) {
            return false;
        }
        StringBuilder prefix = new StringBuilder();
        StringBuilder article = new StringBuilder();
        StringBuilder plu = new StringBuilder();
        StringBuilder number = new StringBuilder();
        ScanGoEncodingType type = ScanGoEncodingType.None;
        for (int i = 0; i < template.length(); i++) {
            char t = template.charAt(i);
            char c = gtin.charAt(i);
            if (Character.isDigit(t)) {
                if (t != c) {
                    return false;
                }
                // Only digits before the first A, L, P or R count as the prefix; fixed digits
                // after a field are checked but not kept.
                if (article.length() == 0 && plu.length() == 0 && number.length() == 0) {
                    prefix.append(c);
                }
            } else if (t == 'A') {
                article.append(c);
            } else if (t == 'L') {
                plu.append(c);
            } else if (t == 'P' || t == 'R') {
                number.append(c);
                type = t == 'P' ? ScanGoEncodingType.Price : ScanGoEncodingType.Discount;
            }
        }
        // Fields are set only after every position matched, so a template that fails leaves
        // nothing behind. Template "21AAAAAPPPPPC" on "2112345012990" gives article "12345"
        // ("2112345" with the prefix flag), value 1299 and type Price.
        articleNumber = article.length() == 0 ? null : (prefixIsArticleNumber ? prefix.toString() : "") + article;
        pluk = plu.length() == 0 ? null : plu.toString();
        value = number.length() == 0 ? 0 : Integer.parseInt(number.toString());
        encodingType = type;
        return true;
    }

    public static String getDiscountPlaceholder() {
        return DISCOUNT_PLACEHOLDER;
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

    public String getPluk() {
        return pluk;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public ScanGoEncodingType getEncodingType() {
        return encodingType;
    }
}
