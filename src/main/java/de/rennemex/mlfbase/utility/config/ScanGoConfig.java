/*
 * Hands out the settings of one config module, held in the inherited module object, as typed
 * values: texts, packed ARGB colors, ints, booleans, string arrays and two label-position enums.
 * Most getters do one fresh lookup per call and return the value as stored. The scanner code-type
 * list works differently. It is parsed once from a comma-separated key into Mobile Vision Barcode
 * format constants and cached, and a second cached copy leaves QR out. The comma-list and
 * label-position getters turn empty config into a non-null fallback, so their callers need no null
 * checks.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ScanGoConfig extends BaseConfig {
    /**
     * Nothing in this class compares an age with these bounds; checking against them is left to
     * callers.
     */
    public static final int MIN_REQUIRED_AGE = 1;
    public static final int MAX_REQUIRED_AGE = 99;
    /**
     * These codes are strings, so a value read from config has to be compared with equals; ==
     * would compare references.
     */
    public static final String DEPOSIT_ONEWAY = "1";
    public static final String DEPOSIT_MULTIWAY = "2";
    public static final String DISCOUNTABLE = "1";

    public ScanGoConfig(@NonNull String parameter) {
        super(parameter);
    }

    /**
     * Picked by getRequiredAgeLabelPos; AbovePrice is the fallback for anything other than "2".
     */
    public enum RequiredAgeLabelPos {
        AbovePrice, LeftOfPrice
    }

    /**
     * Picked by getBasketDiscountLabelPos with the same rule: only "2" gives LeftOfPrice.
     */
    public enum BasketDiscountLabelPos {
        AbovePrice, LeftOfPrice
    }

    @Nullable
    public String getArtSelectText() {
        // Texts are looked up on each call; this class keeps no copy of them.
        return module.getString("ArtSelectText");
    }

    // artikel dialog
    @Nullable
    public String getADItemText() {
        // The six ADItemText keys are read independently; a set ADItemText3 with an unset
        // ADItemText2 is not detected or reordered here.
        return module.getString("ADItemText");
    }

    @Nullable
    public String getADItemText2() {
        return module.getString("ADItemText2");
    }

    @Nullable
    public String getADItemText3() {
        return module.getString("ADItemText3");
    }

    @Nullable
    public String getADItemText4() {
        return module.getString("ADItemText4");
    }

    @Nullable
    public String getADItemText5() {
        return module.getString("ADItemText5");
    }

    @Nullable
    public String getADItemText6() {
        return module.getString("ADItemText6");
    }

    @Nullable
    public String getADQuantityText() {
        return module.getString("ADQuantityText");
    }

    @ColorInt
    public int getADAddQuantityBackColor() {
        // Colors come back as packed ARGB ints, as @ColorInt marks; how a missing or malformed
        // color key becomes an int is up to getColorAsInt.
        return module.getColorAsInt("ADAddQuantityBackColor");
    }

    @ColorInt
    public int getADAddQuantityFontColor() {
        return module.getColorAsInt("ADAddQuantityFontColor");
    }

    @Nullable
    public String getADAddQuantityText() {
        // Add and change quantity texts are separate keys; nothing here falls back from one to the
        // other.
        return module.getString("ADAddQuantityText");
    }

    @Nullable
    public String getADChangeQuantityText() {
        return module.getString("ADChangeQuantityText");
    }

    @ColorInt
    public int getADPlusBackColort() {
        return module.getColorAsInt("ADPlusBackColor");
    }

    @ColorInt
    public int getADPlusFontColor() {
        return module.getColorAsInt("ADPlusFontColor");
    }

    @ColorInt
    public int getADMinusBackColor() {
        return module.getColorAsInt("ADMinusBackColor");
    }

    @ColorInt
    public int getADMinusFontColor() {
        return module.getColorAsInt("ADMinusFontColor");
    }

    @Nullable
    public String getArtDescriptionField() {
        // The Art...Field getters return their configured strings unchanged; no getter here checks
        // them against each other or against any article data.
        return module.getString("ArtDescriptionField");
    }

    @Nullable
    public String getArtImageField() {
        return module.getString("ArtImageField");
    }

    @Nullable
    public String getArtBasePriceTextField() {
        return module.getString("ArtBasePriceTextField");
    }

    @Nullable
    public String getArtBrandField() {
        return module.getString("ArtBrandField");
    }

    @Nullable
    public String getArtUnitTextField() {
        return module.getString("ArtUnitTextField");
    }

    @Nullable
    public String getRequiredAgeField() {
        return module.getString("RequiredAgeField");
    }

    @Nullable
    public String getArtDepositPriceField() {
        return module.getString("ArtDepositPriceField");
    }

    @Nullable
    public String getArtDepositFlagField() {
        // Deposit flag and deposit price are separate keys; this class never relates them.
        return module.getString("ArtDepositFlagField");
    }

    @Nullable
    public String getArtPriceField() {
        return module.getString("ArtPriceField");
    }

    @Nullable
    public String getDiscountableField() {
        // Returned as stored; DISCOUNTABLE is exposed as a string constant but is not used by this
        // getter.
        return module.getString("DiscountableField");
    }

    // scanner
    @Nullable
    public String getScannerText() {
        return module.getString("ScannerText");
    }

    @Nullable
    public String getScannerRepeatedScanText() {
        return module.getString("ScannerRepeatedScanText");
    }

    @Nullable
    public String getScannerNotDiscountableErrorText() {
        return module.getString("ScannerNotDiscountableErrorText");
    }

    @Nullable
    public String getScannerErrorText() {
        return module.getString("ScannerErrorText");
    }

    @Nullable
    public String getScannerVoucherText() {
        return module.getString("ScannerVoucherText");
    }

    /**
     * Cache for getScannerSupportedCodeTypes; null means not parsed yet. Once set, even to an
     * empty array, it is not parsed again, so a later change to ScannerSupportedCodeTypes is not
     * seen by this instance.
     */
    private int[] supportedBarcodeTypes;

    public int[] getScannerSupportedCodeTypes() {
        if (supportedBarcodeTypes == null) {
            // The key is read twice, first for the emptiness test and then to split; null or empty
            // gives an empty array rather than calling split on null. Example: "EAN13, QR,Foo"
            // splits to "EAN13", " QR" and "Foo"; the mapper trims " QR" and drops "Foo", giving
            // EAN_13 then QR_CODE.
            String[] codeTypesArray = TextUtils.isEmpty(module.getString("ScannerSupportedCodeTypes")) ?
                new String[] {} : module.getString("ScannerSupportedCodeTypes").split(",");
            supportedBarcodeTypes = getScannerSupportedBarcodeTypes(codeTypesArray);
        }
        // The cached array itself is returned, so a caller that writes into it changes what later
        // calls see.
        return supportedBarcodeTypes;
    }

    /**
     * Cache for the QR-free copy, built from the first cache on first use and then kept.
     */
    private int[] supportedCodeTypesExclusiveQR;

    public int[] getScannerSupportedCodeTypesWithoutQR() {
        if (supportedCodeTypesExclusiveQR == null) {
            // ArrayUtils.removeElement returns a new array and leaves the source untouched, and it
            // removes only the first QR_CODE, so "QR,QR" keeps one QR_CODE. An ALL_FORMATS entry
            // stays, since only the QR_CODE value is removed.
            supportedCodeTypesExclusiveQR = ArrayUtils.removeElement(getScannerSupportedCodeTypes(), Barcode.QR_CODE);
        }
        return supportedCodeTypesExclusiveQR;
    }

    // checkout
    @Nullable
    public String getCheckoutConfirmText() {
        return module.getString("CheckoutConfirmText");
    }

    @Nullable
    public String getCheckoutConfirmTitle() {
        return module.getString("CheckoutConfirmTitle");
    }

    //sh_pos
    @Nullable
    public String getBasketItemText() {
        return module.getString("BasketItemText");
    }

    @Nullable
    public String getBasketItemText2() {
        return module.getString("BasketItemText2");
    }

    @Nullable
    public String getBasketItemText3() {
        return module.getString("BasketItemText3");
    }

    @Nullable
    public String getBasketItemText4() {
        return module.getString("BasketItemText4");
    }

    @Nullable
    public String getBasketItemText5() {
        return module.getString("BasketItemText5");
    }

    @Nullable
    public String getBasketItemText6() {
        return module.getString("BasketItemText6");
    }

    @Nullable
    public String getBasketEmptyImageId() {
        // Image ids come back as stored strings; turning them into images happens outside this
        // class.
        return module.getString("BasketEmptyImageId");
    }

    public int getBasketTimeoutInHours() {
        // A raw count of hours; zero or a negative value is passed on as is, and any unit
        // conversion is left to callers.
        return module.getInt("BasketTimeoutInHours");
    }

    @Nullable
    public String getBasketHelpImageId() {
        return module.getString("BasketHelpImageId");
    }

    @Nullable
    public String getBasketHelpText() {
        return module.getString("BasketHelpText");
    }

    @Nullable
    public String getBasketHelpTitle() {
        return module.getString("BasketHelpTitle");
    }

    public boolean getBasketAddWithQuantity1() {
        // Flags in this class use getBoolOrDefault, so the value for a missing key is whatever
        // default that method applies.
        return module.getBoolOrDefault("BasketAddWithQuantity1");
    }

    public int getBasketMaxItems() {
        // BasketMaxItems and BasketMaxUnits are two separate limits read as raw ints; this class
        // checks neither for a positive value.
        return module.getInt("BasketMaxItems");
    }

    @Nullable
    public String getBasketMaxItemsText() {
        return module.getString("BasketMaxItemsText");
    }

    public int getBasketMaxUnits() {
        return module.getInt("BasketMaxUnits");
    }

    @ColorInt
    public int getBasketPosSumFontColor() {
        return module.getColorAsInt("BasketPosSumFontColor");
    }

    @ColorInt
    public int getBasketAddBackColor() {
        return module.getColorAsInt("BasketAddBackColor");
    }

    @ColorInt
    public int getBasketAddFontColor() {
        return module.getColorAsInt("BasketAddFontColor");
    }

    @ColorInt
    public int getBasketSumTextFontColor() {
        return module.getColorAsInt("BasketSumTextFontColor");
    }

    @ColorInt
    public int getBasketSumFontColor() {
        return module.getColorAsInt("BasketSumFontColor");
    }

    @Nullable
    public String getBasketDepositText() {
        // Basket-wide deposit text and per-position deposit text are separate keys with no
        // fallback between them.
        return module.getString("BasketDepositText");
    }

    @Nullable
    public String getBasketSumText() {
        return module.getString("BasketSumText");
    }

    @Nullable
    public String getBasketEmptyText() {
        return module.getString("BasketEmptyText");
    }

    @Nullable
    public String getBasketPosDepositText() {
        return module.getString("BasketPosDepositText");
    }

    // shared
    public boolean getArtManualEnabled() {
        // ArtManualEnabled and ArtManualPlukEnabled are independent flags; this class does not
        // make one depend on the other.
        return module.getBoolOrDefault("ArtManualEnabled");
    }

    @Nullable
    public String getArtManualText() {
        return module.getString("ArtManualText");
    }

    public boolean getArtManualPlukEnabled() {
        return module.getBoolOrDefault("ArtManualPlukEnabled");
    }

    @NonNull
    public String[] getInstoreGtinDescriptions() {
        // Comma list with "-" standing for an empty entry. Example: "Obst,-,Brot" gives "Obst", ""
        // and "Brot". String.split drops trailing empty pieces, so "Obst,," yields only "Obst",
        // while "Obst,-,-" keeps three entries.
        String instoreGtinDescriptions = module.getString("InstoreGtinDescriptions");
        if (TextUtils.isEmpty(instoreGtinDescriptions)) {
            return new String[] {};
        } else {
            String[] instoreGtinDescriptionsArray = instoreGtinDescriptions.split(",");
            String[] languageStrings = new String[instoreGtinDescriptionsArray.length];
            for (int i = 0; i < instoreGtinDescriptionsArray.length; ++i) {
                // Only the exact piece "-" is blanked; entries are not trimmed, so " -" stays as
                // written.
                languageStrings[i] = instoreGtinDescriptionsArray[i].equals("-") ? "" : instoreGtinDescriptionsArray[i];
            }
            return languageStrings;
        }
    }

    @NonNull
    public String[] getInstoreGtinTemplates() {
        String instoreGtinTemplates = module.getString("InstoreGtinTemplates");
        // Unlike the descriptions, no "-" placeholder is applied and pieces are not trimmed; empty
        // config gives an empty array, never null.
        return TextUtils.isEmpty(instoreGtinTemplates) ? new String[] {} : instoreGtinTemplates.split(",");
    }

    @NonNull
    public String[] getInstoreGtinPrefixIsArtNo() {
        String instoreGtinPrefixIsArtNo = module.getString("InstoreGtinPrefixIsArtNo");
        // Same split as the templates, returned as strings rather than booleans.
        return TextUtils.isEmpty(instoreGtinPrefixIsArtNo) ? new String[] {} : instoreGtinPrefixIsArtNo.split(",");
    }

    @Nullable
    public String getCheckoutHelpImageId() {
        return module.getString("CheckoutHelpImageId");
    }

    @Nullable
    public String getCheckoutHelpText() {
        return module.getString("CheckoutHelpText");
    }

    @Nullable
    public String getCheckoutHelpTitle() {
        return module.getString("CheckoutHelpTitle");
    }

    @Nullable
    public String getCheckoutPlukPrefix() {
        // Prefixes are returned unchanged, with no trimming or validation.
        return module.getString("CheckoutPlukPrefix");
    }

    @Nullable
    public String getCheckoutGtinPrefix() {
        return module.getString("CheckoutGtinPrefix");
    }

    @ColorInt
    public int getCheckoutButtonBackColor() {
        return module.getColorAsInt("CheckoutButtonBackColor");
    }

    @ColorInt
    public int getCheckoutButtonFontColor() {
        return module.getColorAsInt("CheckoutButtonFontColor");
    }

    @Nullable
    public String getCheckoutButtonText() {
        return module.getString("CheckoutButtonText");
    }

    @Nullable
    public String getCheckoutText1() {
        return module.getString("CheckoutText1");
    }

    @Nullable
    public String getCheckoutText2() {
        return module.getString("CheckoutText2");
    }

    @Nullable
    public String geDepositGtinDescription() {
        return module.getString("DepositGtinDescription");
    }

    @NonNull
    public RequiredAgeLabelPos getRequiredAgeLabelPos() {
        String pos = module.getString("RequiredAgeLabelPos");
        // Only the exact string "2" selects LeftOfPrice; null, "", "1", "02" and " 2" all give
        // AbovePrice. The isEmpty test comes first, so pos.equals is never called on null.
        return TextUtils.isEmpty(pos) || !pos.equals("2") ? RequiredAgeLabelPos.AbovePrice :
            RequiredAgeLabelPos.LeftOfPrice;
    }

    @ColorInt
    public int getRequiredAgeBackColor() {
        return module.getColorAsInt("RequiredAgeBackColor");
    }

    @ColorInt
    public int getRequiredAgeFontColor() {
        return module.getColorAsInt("RequiredAgeFontColor");
    }

    @Nullable
    public String getRequiredAgeText() {
        return module.getString("RequiredAgeText");
    }

    @Nullable
    public String getArtPlukPrefix() {
        return module.getString("ArtPlukPrefix");
    }

    @Nullable
    public String getPriceDelimiter() {
        return module.getString("PriceDelimiter");
    }

    @Nullable
    public String getPriceTemplate() {
        // Delimiter and template come back as stored; this class does not apply the template to a
        // price.
        return module.getString("PriceTemplate");
    }

    @Nullable
    public String getPressGtinDescription() {
        return module.getString("PressGtinDescription");
    }

    public boolean getPressGtinPrefixIsArtNo() {
        // Single flag, unlike getInstoreGtinPrefixIsArtNo, which returns a comma-split string
        // array.
        return module.getBoolOrDefault("PressGtinPrefixIsArtNo");
    }

    public boolean getBasketEncodeUseZlib() {
        // The BasketEncode getters are independent reads: prefix, delimiter, version and timestamp
        // come back as stored strings, and the zlib and timestamp flags are separate booleans;
        // nothing here combines them.
        return module.getBoolOrDefault("BasketEncodeUseZlib");
    }

    @Nullable
    public String getBasketEncodePrefix() {
        return module.getString("BasketEncodePrefix");
    }

    @Nullable
    public String getBasketEncodeDelimiter() {
        return module.getString("BasketEncodeDelimiter");
    }

    @Nullable
    public String getBasketEncodeVersion() {
        return module.getString("BasketEncodeVersion");
    }

    @Nullable
    public String getBasketEncodeTimestamp() {
        return module.getString("BasketEncodeTimestamp");
    }

    public boolean getBasketEncodeUseTimestamp() {
        // The timestamp flag and the BasketEncodeTimestamp string are separate keys; this class
        // does not make one depend on the other.
        return module.getBoolOrDefault("BasketEncodeUseTimestamp");
    }

    @NonNull
    public BasketDiscountLabelPos getBasketDiscountLabelPos() {
        String pos = module.getString("BasketDiscountLabelPos");
        // Same rule as getRequiredAgeLabelPos: only an exact "2" gives LeftOfPrice, and anything
        // else, null included, gives AbovePrice.
        return TextUtils.isEmpty(pos) || !pos.equals("2") ? BasketDiscountLabelPos.AbovePrice : BasketDiscountLabelPos.LeftOfPrice;
    }

    @ColorInt
    public int getBasketDiscountBackColor() {
        // Basket and Scanner discount colors and texts use separate keys with no fallback between
        // the two.
        return module.getColorAsInt("BasketDiscountBackColor");
    }

    @ColorInt
    public int getScannerDiscountBackColor() {
        return module.getColorAsInt("ScannerDiscountBackColor");
    }

    @Nullable
    public String getScannerDiscountText() {
        return module.getString("ScannerDiscountText");
    }

    @ColorInt
    public int getBasketPosSumDiscountFontColor() {
        return module.getColorAsInt("BasketPosSumDiscountFontColor");
    }

    @ColorInt
    public int getBasketDiscountFontColor() {
        return module.getColorAsInt("BasketDiscountFontColor");
    }

    @ColorInt
    public int getScannerDiscountFontColor() {
        return module.getColorAsInt("ScannerDiscountFontColor");
    }

    @Nullable
    public String getBasketDiscountText() {
        return module.getString("BasketDiscountText");
    }

    @Nullable
    public String getScannerDiscountTitle() {
        return module.getString("ScannerDiscountTitle");
    }

    @ColorInt
    public int getCancelButtonFontColor() {
        return module.getColorAsInt("CancelButtonFontColor");
    }

    @Nullable
    public String getActionDeleteButtonText() {
        return module.getString("ActionDeleteButtonText");
    }

    // other
    @ColorInt
    public int getOkButtonFontColor() {
        return module.getColorAsInt("OkButtonFontColor");
    }

    public boolean getStartCodeEnabled() {
        // StartCodeEnabled is read on its own; the StartCode texts and ids below are returned
        // whether or not it is set.
        return module.getBoolOrDefault("StartCodeEnabled");
    }

    @Nullable
    public String getStartCodeHelpImageId() {
        return module.getString("StartCodeHelpImageId");
    }

    @Nullable
    public String getStartCodeHelpText() {
        return module.getString("StartCodeHelpText");
    }

    @Nullable
    public String getStartCodeHelpTitle() {
        return module.getString("StartCodeHelpTitle");
    }

    @Nullable
    public String getStartCodeSecureId() {
        return module.getString("StartCodeSecureId");
    }

    @Nullable
    public String getStartCodeText() {
        return module.getString("StartCodeText");
    }

    @Nullable
    public String getStartCodeErrorText() {
        return module.getString("StartCodeErrorText");
    }

    public boolean getShoppingListEnabled() {
        // The shopping-list flag and tab colors are read from this module, not from a
        // ShoppingListConfig.
        return module.getBoolOrDefault("ShoppingListEnabled");
    }

    @Nullable
    public String getShoppingListFeatureName() {
        return module.getString("ShoppingListFeatureName");
    }

    @ColorInt
    public int getShoppingListTabActiveBackColor() {
        return module.getColorAsInt("ShoppingListTabActiveBackColor");
    }

    @ColorInt
    public int getShoppingListTabActiveFontColor() {
        return module.getColorAsInt("ShoppingListTabActiveFontColor");
    }

    @ColorInt
    public int getShoppingListTabInactiveBackColor() {
        return module.getColorAsInt("ShoppingListTabInactiveBackColor");
    }

    @ColorInt
    public int getShoppingListTabInactiveFontColor() {
        return module.getColorAsInt("ShoppingListTabInactiveFontColor");
    }

    /**
     * Maps each trimmed name to a Barcode format constant. Matching is exact and case-sensitive:
     * "EAN13" maps, while "ean13" or "EAN-13" is skipped with no error. Config order and
     * duplicates are kept, so "QR,QR" gives two QR_CODE entries.
     */
    private int[] getScannerSupportedBarcodeTypes(String[] codeTypesArray) {
        List<Integer> supportedCodeTypes = new ArrayList<>();
        for (String aCodeTypesArray : codeTypesArray) {
            switch (aCodeTypesArray.trim()) {
                case "AllFormats": {
                    // AllFormats adds ALL_FORMATS as one more entry next to any named formats.
                    supportedCodeTypes.add(Barcode.ALL_FORMATS);
                } break;
                case "Code128": {
                    supportedCodeTypes.add(Barcode.CODE_128);
                } break;
                case "Code39": {
                    supportedCodeTypes.add(Barcode.CODE_39);
                } break;
                case "Code93": {
                    supportedCodeTypes.add(Barcode.CODE_93);
                } break;
                case "CODABAR": {
                    supportedCodeTypes.add(Barcode.CODABAR);
                } break;
                case "DataMatrix": {
                    supportedCodeTypes.add(Barcode.DATA_MATRIX);
                } break;
                case "EAN13": {
                    supportedCodeTypes.add(Barcode.EAN_13);
                } break;
                case "EAN8": {
                    supportedCodeTypes.add(Barcode.EAN_8);
                } break;
                case "ITF": {
                    supportedCodeTypes.add(Barcode.ITF);
                } break;
                case "QR": {
                    supportedCodeTypes.add(Barcode.QR_CODE);
                } break;
                case "UPCA": {
                    supportedCodeTypes.add(Barcode.UPC_A);
                } break;
                case "UPCE": {
                    supportedCodeTypes.add(Barcode.UPC_E);
                } break;
                case "PDF417": {
                    supportedCodeTypes.add(Barcode.PDF417);
                } break;
                case "Aztec": {
                    supportedCodeTypes.add(Barcode.AZTEC);
                } break;
            }
        }
        // Unboxes the list into an int array in list order.
        return com.google.android.gms.common.util.ArrayUtils.toPrimitiveArray(supportedCodeTypes);
    }
}
