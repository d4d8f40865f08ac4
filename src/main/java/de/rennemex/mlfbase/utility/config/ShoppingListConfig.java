/*
 * Exposes one shopping-list module's settings: a checked-items count limit, accent and button
 * colors as packed ARGB ints, texts, a scan flag and a scan article key. Every getter does a fresh
 * lookup on the inherited module with no caching or parsing, so values come back exactly as the
 * module yields them.
 */
package de.rennemex.mlfbase.utility.config;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShoppingListConfig extends BaseConfig {
    public ShoppingListConfig(@NonNull String parameter) {
        super(parameter);
    }

    public int getCheckedMaxCount() {
        // Returned as a raw int; this class does not check that it is positive, so zero or
        // negative values reach callers unchanged.
        return module.getInt("CheckedMaxCount");
    }

    @ColorInt
    public int getUserContentAccentColor() {
        // Colors here pass straight through getColorAsInt; how a missing or malformed color maps
        // to an int depends on that method, not on this class.
        return module.getColorAsInt("UserContentAccentColor");
    }

    @ColorInt
    public int getOffersAccentColor() {
        return module.getColorAsInt("OffersAccentColor");
    }

    @ColorInt
    public int getRecipesAccentColor() {
        return module.getColorAsInt("RecipesAccentColor");
    }

    @ColorInt
    public int getScanAccentColor() {
        return module.getColorAsInt("ScanAccentColor");
    }

    @ColorInt
    public int getCheckButtonFontColor() {
        return module.getColorAsInt("CheckButtonFontColor");
    }

    @ColorInt
    public int getCheckButtonBackColor() {
        return module.getColorAsInt("CheckButtonBackColor");
    }

    @ColorInt
    public int getScanButtonBackColor() {
        return module.getColorAsInt("ScanButtonBackColor");
    }

    @ColorInt
    public int getScanButtonFontColor() {
        return module.getColorAsInt("ScanButtonFontColor");
    }

    @Nullable
    public String getCheckedTitleText() {
        return module.getString("CheckedTitleText");
    }

    @ColorInt
    public int getCheckedTitleFontColor() {
        return module.getColorAsInt("CheckedTitleFontColor");
    }

    @ColorInt
    public int getCheckedTitleBackColor() {
        return module.getColorAsInt("CheckedTitleBackColor");
    }

    @ColorInt
    public int getCheckedAccentColor() {
        return module.getColorAsInt("CheckedAccentColor");
    }

    @ColorInt
    public int getFontColorDeleted() {
        return module.getColorAsInt("FontColorDeleted");
    }

    @ColorInt
    public int getUncheckButtonFontColor() {
        return module.getColorAsInt("UncheckButtonFontColor");
    }

    @ColorInt
    public int getUncheckButtonBackColor() {
        return module.getColorAsInt("UncheckButtonBackColor");
    }

    public boolean getScanEnabled() {
        // Uses getBool, whereas the flag getters of ScanGoConfig use getBoolOrDefault, so
        // missing-key handling for this flag follows getBool.
        return module.getBool("ScanEnabled");
    }

    @Nullable
    public String getTextScanDescription() {
        return module.getString("TextScanDescription");
    }

    @Nullable
    public String getTextScanError() {
        return module.getString("TextScanError");
    }

    @Nullable
    public String getDetailsQuantityText() {
        return module.getString("DetailsQuantityText");
    }

    @Nullable
    public String getDetailsDescriptionText() {
        return module.getString("DetailsDescriptionText");
    }

    @Nullable
    public String getInputBarHintText() {
        return module.getString("InputBarHintText");
    }

    @Nullable
    public String getScanArticleNameField() {
        // Returned as stored; nothing here checks it against the module's other keys.
        return module.getString("ScanArticleNameField");
    }
}
