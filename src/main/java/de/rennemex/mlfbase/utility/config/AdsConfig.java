/*
 * Exposes an ad feature's settings by reading keys from the ConfigModule that BaseConfig loads for
 * the given feature name. Each getter looks its key up in the module again on every call, and
 * nothing is cached here.
 */
package de.rennemex.mlfbase.utility.config;

public class AdsConfig extends BaseConfig {

    public AdsConfig(String featureName) {
        super(featureName);
    }

    public String getCloseButtonText() {
        return module.getString("CloseButtonText");
    }

    public int getBackColor() {
        return module.getColorAsInt("BackColor");
    }

    public int getCloseButtonFontColor() {
        return module.getColorAsInt("CloseButtonFontColor");
    }

    public int getTitleFontColor() {
        return module.getColorAsInt("TitleFontColor");
    }

    public String getDurationInSecField() {
        return module.getString("DurationInSecField");
    }

    /**
     * Holds the key name as a public instance constant, so callers can refer to the same key
     * string the getter reads; the other getters use inline literals.
     */
    public final String ValidFromField = "ValidFromField";
    public String getValidFromField() {
        return module.getString(ValidFromField);
    }

    public final String ValidUntilField = "ValidUntilField";
    public String getValidUntilField() {
        return module.getString(ValidUntilField);
    }

    public String getImageField() {
        return module.getString("ImageField");
    }

    public String getPauseInMinField() {
        return module.getString("PauseInMinField");
    }
}
