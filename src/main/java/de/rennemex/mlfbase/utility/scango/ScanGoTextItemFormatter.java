/*
 * Turns text templates holding German placeholders into display strings for a BasketItem, and
 * formats prices with the price template and decimal delimiter read from the feature's
 * ScanGoConfig at construction. formatTemplate fills the first placeholder it finds from the item,
 * while PriceFormatter does the number-to-text conversion that formatPriceTemplate wraps into the
 * template.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class ScanGoTextItemFormatter {
    private String description;
    private String price;
    private String basePrice;
    private String depositPrice;
    private String unit;
    private String priceTemplate;
    private String priceDelimeter;
    private double priceAsDbl;
    private double depositAsDbl;
    private String brandName;

    private JsonObject item;
    private ScanGoConfig config;

    public ScanGoTextItemFormatter(String featureName, JsonObject item) {
        this.item = item;

        config = new ScanGoConfig(featureName);

        this.priceTemplate = config.getPriceTemplate();
        this.priceDelimeter = config.getPriceDelimiter();
    }

    public ScanGoTextItemFormatter(String featureName) {
        config = new ScanGoConfig(featureName);
        this.priceTemplate = config.getPriceTemplate();
        this.priceDelimeter = config.getPriceDelimiter();
    }

    /**
     * Only one placeholder per call is handled, chosen in the order name, description, content,
     * base price, deposit, price; other placeholders in the same string stay untouched. When the
     * item lacks the chosen value the result is empty, as it also is for a null item, an empty
     * template or a template with no known placeholder.
     */
    public String formatTemplate(String param, BasketItem item) {
        String formattedParam = "";
        if(!TextUtils.isEmpty(param) && item != null) {
            if(param.contains(TextItemPlaceholder.Name)) {
                String nameValue = item.getBrandName();
                if(TextUtils.isEmpty(nameValue)) return "";
                formattedParam = param.replace(TextItemPlaceholder.Name, nameValue);
            } else if(param.contains(TextItemPlaceholder.Description)) {
                String descValue = item.getLongDescription();
                if(TextUtils.isEmpty(descValue)) return "";
                // Turns literal backslash-n sequences and <br>, <br/> or <BR /> tags (any case,
                // optional spaces) into real line breaks.
                formattedParam = param.replace(TextItemPlaceholder.Description, descValue.replaceAll("\\\\n", "\n").replaceAll("(?i)<br */?>", "\n"));
            } else if(param.contains(TextItemPlaceholder.Content)) {
                String contentValue = item.getPackingUnit();
                if(TextUtils.isEmpty(contentValue)) return "";
                formattedParam = param.replace(TextItemPlaceholder.Content, contentValue);
            } else if(param.contains(TextItemPlaceholder.BasePrice)) {
                String basePriceValue = item.getBasePriceDescription();
                if(TextUtils.isEmpty(basePriceValue)) return "";
                formattedParam = param.replace(TextItemPlaceholder.BasePrice, basePriceValue);
            } else if(param.contains(TextItemPlaceholder.DepositPrice)) {
                // A missing or zero deposit hides the whole text instead of showing a zero price.
                if(item.getDepositPrice() == null || item.getDepositPrice() == 0) return "";
                formattedParam = param.replace(TextItemPlaceholder.DepositPrice, formatPriceTemplate(item.getDepositPrice()));
            } else if(param.contains(TextItemPlaceholder.ItemPrice)) {
                // The scanned code is parsed again so that the price text stays empty for instore
                // and deposit slip GTINs; ItemPrice and Price hold the same literal, so the
                // replacement matches what the check found.
                ScanGoScanResult result = new ScanGoScanResult(item.getScannedCode(), item.getFeatureName());
                if(!result.isInstoreGtin() && !result.isDepositSlipGtin())
                    formattedParam = param.replace(TextItemPlaceholder.Price, formatPriceTemplate(item.getRetailPrice()));
            }
        }
        return formattedParam;
    }

    /**
     * True for any template that contains the description placeholder anywhere in it.
     */
    public static boolean isDescriptionTextItem(String param) {
        return !TextUtils.isEmpty(param) && param.contains(TextItemPlaceholder.Description);
    }

    public static class TextItemPlaceholder {
        public final static String Description = "{Beschreibung}";
        public final static String Name = "{Name}";
        public final static String Price = "{Preis}";
        public final static String Content = "{Inhalt}";
        public final static String BasePrice = "{Grundpreis}";
        public final static String DepositPrice = "{Pfand}";

        public final static String ItemPrice = "{Preis}";
    }

    /**
     * Rounds to two decimals and swaps the point for the configured delimiter before filling the
     * template; e.g. 1.5 with delimiter "," and template "{Preis} EUR" gives "1,50 EUR".
     */
    public String formatPriceTemplate(double priceAsDbl) {
        return priceTemplate.replace("{Preis}", PriceFormatter.toPriceString(priceAsDbl, priceDelimeter));
    }

    /**
     * Only an exact zero falls back to defaultValue; negative prices are still formatted.
     */
    public String formatPriceTemplate(double priceAsDbl, String defaultValue) {
        if(priceAsDbl == 0)
            return defaultValue;
        else
            return formatPriceTemplate(priceAsDbl);
    }

    public static class PriceFormatter {
        private static final NumberFormat formatter = NumberFormat.getInstance(Locale.US);

        public static double toDouble(String price, double defaultValue) {
            if(TextUtils.isEmpty(price))
                return defaultValue;

            try {
                // E.g. "2,49" becomes "2.49" and parses to 2.49; parse reads the longest valid
                // leading number, so trailing text is ignored.
                return formatter.parse(price.replace(",", ".")).doubleValue();
            }
            catch(ParseException ex) {
                return defaultValue;
            }
        }

        public static String toPriceString(String price, String priceDelimiter) {
            double convPrice = toDouble(price, -1);

            if(convPrice == -1) return "";

            return String.format(Locale.US, "%.02f", convPrice).replace(".", priceDelimiter);
        }

        public static String toPriceString(double price, String priceDelimiter) {
            return String.format(Locale.US, "%.02f", price).replace(".", priceDelimiter);
        }
    }
}
