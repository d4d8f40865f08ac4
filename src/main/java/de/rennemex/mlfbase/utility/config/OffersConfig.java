/*
 * Reads the settings of an offers feature. These cover field names for brand, prices, discount,
 * image, groups, sorting and validity dates, plus item texts, colours for discount, plus and group
 * labels, and shopping-list options. Each getter reads one key from the module held by BaseConfig.
 * getPriceDelimiter is the only getter with a default: a comma when the configured delimiter is
 * null or empty. The two public constants hold the key names that the validity getters read.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

public class OffersConfig extends BaseConfig {
    /**
     * These strings equal the keys read by getValidFromField and getValidUntilField, so other code
     * can refer to the key names.
     */
    public final static String ValidFromField = "ValidFromField";
    public final static String ValidUntilField = "ValidUntilField";

    public OffersConfig(String fName) {
        super(fName);
    }

    public String getItemBrandField() {
        return this.module.getString("ItemBrandField");
    }

    public String getItemBasePriceTextField() {
        return this.module.getString("ItemBasePriceTextField");
    }

    public String getItemDepositPriceField() {
        return this.module.getString("ItemDepositPriceField");
    }

    public String getItemDescriptionField() {
        return this.module.getString("ItemDescriptionField");
    }

    public String ItemDiscountTextField() {
        return this.module.getString("ItemDiscountTextField");
    }

    /**
     * Colour getters return the int from getColorAsInt, while the field getters return field names
     * as strings.
     */
    public int getItemDiscountBackColor() {
        return this.module.getColorAsInt("ItemDiscountBackColor");
    }

    public int getItemDiscountFontColor() {
        return this.module.getColorAsInt("ItemDiscountFontColor");
    }

    public int getPlusBackColor() {
        return this.module.getColorAsInt("PlusBackColor");
    }

    public int getPlusFontColor() {
        return this.module.getColorAsInt("PlusFontColor");
    }

    public String getItemImageField() {
        return this.module.getString("ItemImageField");
    }

    public String getItemPriceField() {
        return this.module.getString("ItemPriceField");
    }

    public int getItemPriceFontColor() {
        return this.module.getColorAsInt("ItemPriceFontColor");
    }

    /**
     * The second price has its own field and its own font colour, read from separate keys.
     */
    public String getItemPrice2Field() {
        return this.module.getString("ItemPrice2Field");
    }

    public int getItemPrice2FontColor() {
        return this.module.getColorAsInt("ItemPrice2FontColor");
    }

    /**
     * Group 1 and group 2 each have their own field, sort field, font colour and back colour, read
     * from separate keys.
     */
    public String getItemGroup1Field() {
        return this.module.getString("ItemGroup1Field");
    }

    public String getItemGroup1SortField() {
        return this.module.getString("ItemGroup1SortField");
    }

    public int getItemGroup1FontColor() {
        return this.module.getColorAsInt("ItemGroup1FontColor");
    }

    public int getItemGroup1BackColor() {
        return this.module.getColorAsInt("ItemGroup1BackColor");
    }

    public String getItemGroup2Field() {
        return this.module.getString("ItemGroup2Field");
    }

    public String getItemGroup2SortField() {
        return this.module.getString("ItemGroup2SortField");
    }

    public int getItemGroup2FontColor() {
        return this.module.getColorAsInt("ItemGroup2FontColor");
    }

    public int getItemGroup2BackColor() {
        return this.module.getColorAsInt("ItemGroup2BackColor");
    }

    public String getItemSortField() {
        return this.module.getString("ItemSortField");
    }

    public String getValidFromField() {
        return this.module.getString("ValidFromField");
    }

    public String getValidUntilField() {
        return this.module.getString("ValidUntilField");
    }

    /**
     * ItemText through ItemText5 are five separate keys, each returned unchanged.
     */
    public String getItemText() {
        return this.module.getString("ItemText");
    }

    public String getItemText2() {
        return this.module.getString("ItemText2");
    }

    public String getItemText3() {
        return this.module.getString("ItemText3");
    }

    public String getItemText4() {
        return this.module.getString("ItemText4");
    }

    public String getItemText5() {
        return this.module.getString("ItemText5");
    }

    public String getShoppingListAddedText() {
        return this.module.getString("ShoppingListAddedText");
    }

    public String getPriceDelimiter() {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to ",". A "." is kept, and
        // so is a single space, because it is not empty.
        String string = this.module.getString("PriceDelimiter");
        return (!TextUtils.isEmpty(string) ? string : ",");
    }

    /**
     * Returned as configured; this class does not fill in the template.
     */
    public String getPriceTemplate() {
        return this.module.getString("PriceTemplate");
    }

    public String getItemUnitTextField() {
        return this.module.getString("ItemUnitTextField");
    }

    /**
     * Reads the ShoppingListEnabled key as a boolean.
     */
    public boolean getIsShoppingListEnabled() {
        return this.module.getBool("ShoppingListEnabled");
    }

}
