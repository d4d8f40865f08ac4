/*
 * Base for per-feature configuration: the constructor resolves a feature name to its ConfigModule
 * through PEConfigReader. It caches existence, title, details title and the content-groups flag,
 * then takes the group-password map from a new AppConfig. Subclasses add typed getters that read
 * keys from the protected module field. When the name is empty or unknown, module stays null:
 * Exists and isEnabled report false and the cached fields are null or false, while the key getters
 * dereference module and so need an existing feature.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.HashMap;

public abstract class BaseConfig {

    protected String featureName;
    protected boolean exists = false;
    protected ConfigModule module;
    protected String title;
    protected String titleDetails;
    protected boolean areContentGroupEnabled;
    protected HashMap<String, String> groupPwd;

    public BaseConfig(String featureName) {
        this.featureName = featureName;
        initModule(featureName);
    }

    public boolean Exists() {
        return exists;
    }

    public boolean isEnabled() {
        // Short-circuits on exists, so a missing feature returns false without touching module;
        // otherwise Enabled is read with true passed as the default.
        return exists && module.getBoolOrDefault("Enabled", true);
    }

    private void initModule(String featureName) {
        // TextUtils.isEmpty covers both null and "", so either one skips the lookup and leaves
        // module null.
        module = TextUtils.isEmpty(featureName) ? null : PEConfigReader.getModuleByString(featureName);
        exists = module != null;
        if (exists) {
            title = module.getString("Title");
            // TitleDetails is read only when hasKey reports it and is otherwise stored as null,
            // while Title is read unconditionally.
            titleDetails = module.hasKey("TitleDetails") ? module.getString("TitleDetails") : null;
            areContentGroupEnabled = module.getBoolOrDefault("ContentGroupsEnabled");
        } else {
            title = null;
            titleDetails = null;
            areContentGroupEnabled = false;
        }
        // Every BaseConfig builds its own AppConfig, so the app module is re-read and the password
        // map rebuilt once per feature config.
        AppConfig config = new AppConfig();
        groupPwd = config.getContentGroupsPwd();
    }

    public String getCategory() {
        return module.getString("Category");
    }

    public String getTitle() {
        return title;
    }

    public String getTitleDetails() {
        return titleDetails;
    }

    public boolean areContentGroupsEnabled() {
        return areContentGroupEnabled;
    }

    public boolean isAccessControlEnabled() {
        return module.getBoolOrDefault("AccessControlEnabled");
    }

    public HashMap<String, String> getContentGroupsPwd() {
        return groupPwd;
    }

    public static SettingsConfig createSettingsConfig() {
        // Builds the SettingsConfig from the first feature name that PEConfigReader lists for
        // Feature.Settings.
        String featureName = PEConfigReader.getFirstFeatureName(Feature.Settings);
        return new SettingsConfig(featureName);
    }

    public String getTitleAnalytics() {
        String titleAnalytics = module.getString("TitleAnalytics");
        String contentGoupName = ContentGroup.getInstance().getGroup(featureName);
        // The group is appended only when content groups are enabled for this feature and the
        // group name is non-empty; for example TitleAnalytics "News" with group "G1" gives "News
        // (G1) ", trailing space included, and otherwise the plain title is returned.
        if (areContentGroupsEnabled() && !TextUtils.isEmpty(contentGoupName)) {
            return String.format("%s (%s) ", titleAnalytics, contentGoupName);
        }

        return titleAnalytics;
    }

    public String getFeatureName() {
        return featureName;
    }

    public Feature getFeature() {
        return PEConfigReader.getFeature(featureName);
    }

    public String getString(String key) {
        return module.getString(key);
    }

    public int getInt(String key) {
        return module.getInt(key);
    }

    public long getLong(String key) {
        return module.getLong(key);
    }

    public boolean getBool(String key) {
        return module.getBool(key);
    }

    public String getImageService() {
        return module.getString("ImageService");
    }

    public String getArticleService() {
        return module.getString("ArticleService");
    }

    public String getPeApiUrl() {
        return module.getString("PeApiUrl");
    }

    public String getPeApiAppKey() {
        return module.getString("PeApiAppKey");
    }

    public String getAdFeatureName() {
        return module.getString("AdFeatureName");
    }

    public boolean isAdEnabled() {
        // Requires both the AdsEnabled flag and a non-empty AdFeatureName, so a flag set without a
        // name still reports false.
        return module.getBool("AdsEnabled") && !TextUtils.isEmpty(getAdFeatureName());
    }

    public boolean isAuthenticationEnabled() {
        // AgendaConfig overrides this and derives the flag from its AuthAllowedContacts list
        // instead.
        return module.getBool("AuthenticationEnabled");
    }

    public String getAuthAccessRight() {
        return module.getString("AuthAccessRight");
    }

    public boolean isAuthVisible() {
        return module.getBoolOrDefault("AuthVisible", true);
    }

    public boolean isVisible() {
        return module.getBoolOrDefault("Visible", true);
    }

    public boolean isImageCachePreload() {
        return module.getBoolOrDefault("ImageCachePreload");
    }

    public int getImageCacheExpirationIntervalInDays() {
        return module.getInt("ImageCacheExpirationIntervalInDays");
    }

    @Override
    public String toString() {
        return String.format("FeatureName: %s", featureName);
    }
}
