/*
 * Turns one offer's JSON object into display strings by filling placeholder templates with fields
 * whose names come from the feature's OffersConfig. formatTemplate checks the placeholders in a
 * fixed order and fills only the first one it finds, returning an empty string when that field is
 * empty or no placeholder matches. Price placeholders receive the configured price template, whose
 * {Preis} slot gets the value normalised by DecimalFormatter to two decimals with the configured
 * delimiter.
 */
package de.rennemex.mlfbase.features.offers;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.OffersConfig;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class OffersTextItemFormatter {

    private OffersConfig config;
    private String priceTemplate;
    private String priceDelimeter;
    private JsonObject item;

    /**
     * Price and ItemPrice hold the same placeholder text, so they match the same templates in the
     * checks below.
     */
    public static class OffersItemTemplate {
        public static final String Name = "{Name}";
        public static final String Description = "{Beschreibung}";
        public static final String Content = "{Inhalt}";
        public static final String BasePrice = "{Grundpreis}";
        public static final String Price = "{Preis}";
        public static final String DepositPrice = "{Pfand}";
        public static final String ItemPrice = "{Preis}";
        public static final String ItemPrice2 = "{Normalpreis}";
    }

    public OffersTextItemFormatter(String featureName, JsonObject item) {
        this.item = item;
        config = new OffersConfig(featureName);
        priceTemplate = config.getPriceTemplate();
        priceDelimeter = config.getPriceDelimiter();
    }

    /**
     * Only the first placeholder found, in the order below, is replaced; any others in the same
     * string stay as they are. Because ItemPrice equals the {Preis} text, the {Normalpreis} branch
     * is reached only for templates without {Preis}, and a template containing {Pfand} is treated
     * as a deposit even if it also holds a price.
     */
    public String formatTemplate(String templateString) {
        if (TextUtils.isEmpty(templateString)) {
            return "";
        } else if (templateString.contains(OffersItemTemplate.Name)) {
            String name = JsonUtils.getString(item, config.getItemBrandField());
            return TextUtils.isEmpty(name)
                    ? ""
                    : templateString.replace(OffersItemTemplate.Name, name);
        } else if (templateString.contains(OffersItemTemplate.Description)) {
            String desc = JsonUtils.getString(item, config.getItemDescriptionField());
            return TextUtils.isEmpty(desc)
                    ? ""
                    : templateString.replace(OffersItemTemplate.Description, desc.replaceAll("\\\\n", "\n").replaceAll("(?i)<br */?>", "\n"));
        } else if (templateString.contains(OffersItemTemplate.Content)) {
            String content = JsonUtils.getString(item, config.getItemUnitTextField());
            return TextUtils.isEmpty(content)
                    ? ""
                    : templateString.replace(OffersItemTemplate.Content, content);
        } else if (templateString.contains(OffersItemTemplate.BasePrice)) {
            String basePrice = JsonUtils.getString(item, config.getItemBasePriceTextField());
            return TextUtils.isEmpty(basePrice)
                    ? ""
                    : templateString.replace(OffersItemTemplate.BasePrice, basePrice);
        } else if (templateString.contains(OffersItemTemplate.DepositPrice)) {
            return formatTemplate(templateString, config.getItemDepositPriceField(), OffersItemTemplate.DepositPrice);
        } else if (templateString.contains(OffersItemTemplate.ItemPrice)) {
            return formatTemplate(templateString, config.getItemPriceField(), OffersItemTemplate.ItemPrice);
        } else if (templateString.contains(OffersItemTemplate.ItemPrice2)) {
            return formatTemplate(templateString, config.getItemPrice2Field(), OffersItemTemplate.ItemPrice2);
        } else {
            return "";
        }
    }

    /**
     * Static, so it needs neither an item nor a config; it returns false for null or empty text.
     */
    public static boolean isDescriptionTextItem(String templateString) {
        return !TextUtils.isEmpty(templateString) && templateString.contains(OffersTextItemFormatter.OffersItemTemplate.Description);
    }

    public String formatPriceTemplate(String priceField) {
        // Example: with the price template "{Preis} €", the delimiter "," and the field value
        // "2.5", the template "{Preis}" becomes "2,50 €".
        return formatTemplate(OffersItemTemplate.Price, priceField, OffersItemTemplate.Price);
    }

    private String formatTemplate(String templateString, String fieldName, String templateField) {
        String priceValue = JsonUtils.getString(item, fieldName);
        // Without a configured price template there is nothing to place the number into, so an
        // empty string is returned here as well.
        if(TextUtils.isEmpty(priceValue) || TextUtils.isEmpty(priceTemplate)){
            return "";
        } else {
            return   templateString.replace(templateField,
                    priceTemplate.replace(OffersItemTemplate.Price, DecimalFormatter.formatDecimal(priceValue, priceDelimeter)));
        }
    }

    public static class DecimalFormatter {

        public static String formatDecimal(String value, String delimeter) {
            if (TextUtils.isEmpty(value)) {
                return "";
            }

            double parsedValue;

            NumberFormat format = NumberFormat.getInstance(Locale.US);

            try {
                // Commas become dots so that values written with a decimal comma parse under US
                // rules; parse reads only the leading number, so "2,99 EUR" yields 2.99, and a
                // ParseException arises only when the text does not start with a number.
                parsedValue = format.parse(value.replace(",", ".")).doubleValue();
            } catch (ParseException e) {
                return "";
            }

            // String.format uses the default locale, which may write either a dot or a comma as
            // the decimal separator, so both are replaced by the delimiter; for example, 2.99 with
            // the delimiter "," gives "2,99", and 3 gives "3,00".
            return String.format("%.02f", parsedValue).replaceAll(",", delimeter).replaceAll("\\.", delimeter);
        }
    }
}
