/*
 * Holds the dashboard feature settings as static state. initialize looks up the first feature of
 * type Dashboard through PEConfigReader and stores its name and its ConfigModule. It runs once in
 * the static initializer and again on each refresh. Most getters read one key from the stored
 * module, so they need exists() to be true first; with a null module they throw
 * NullPointerException. The per-module text and colour getters instead look up the module named by
 * their argument. Layout limits and the banner sort order are fixed constants, not read from
 * configuration.
 */
package de.rennemex.mlfbase.utility.config;

import android.graphics.Color;
import android.text.TextUtils;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DashboardConfig {
    /**
     * Public limits for callers; nothing in this class checks values against them.
     */
    public static final int DASHBOARD_MAX_COLUMNS = 3;
    public static final int DASHBOARD_MAX_ITEMS = 6;
    /**
     * Exposed only through getMarginPercent.
     */
    private static final int DASHBOARD_MARGIN_PERCENT = 5;
    public static final String SORT_ORDER = "Asc";
    /**
     * The animation names that select Slideshow. The comparison is exact and case-sensitive,
     * because List.contains uses String.equals.
     */
    private static final List SLIDE_BANNER_ANIMATION_TYPE = Arrays.asList("Slide", "Slideshow");
    /**
     * These two key names match the keys read by getBannerValidFromField and
     * getBannerValidUntilField.
     */
    public static final String VALID_FROM_FIELD = "BannerValidFromField";
    public static final String VALID_UNTIL_FIELD = "BannerValidUntilField";
    /**
     * Stays null when no dashboard feature name is found; exists() reports exactly this.
     */
    private static ConfigModule dashboard;
    private static String featureName;

    public static boolean exists(){
        return dashboard!=null;
    }

    /**
     * Re-runs initialize, replacing both the feature name and the module, so later getter calls
     * see the current configuration.
     */
    public static void refresh() {
        initialize();
    }

    private static void initialize(){
        featureName = PEConfigReader.getFirstFeatureName(Feature.Dashboard);
        // TextUtils.isEmpty treats null and "" the same, so either kind of missing name leaves the
        // module null instead of looking it up.
        dashboard = !TextUtils.isEmpty(featureName) ? PEConfigReader.getModuleByString(featureName) : null;
    }

    public static String getTitleImage(){
        return dashboard.getString("TitleImage");
    }

    public static String getTitleText(){
        return dashboard.getString("TitleText");
    }

    /**
     * Analytics goes through a new ConfigModuleWrapper built from the stored feature name, not
     * through the stored module.
     */
    public static String getTitleAnalytics(){
        return new ConfigModuleWrapper(featureName).getTitleAnalytics();
    }

    public static String getDashboardDefaultIcon(){
        return dashboard.getString("DashboardDefaultIcon");
    }

    /**
     * Returns Color.BLACK when the module name is null; otherwise returns the DashboardTextColor
     * of the module looked up by that name.
     */
    public static int getDashboardTextColor(String module){
        ConfigModule m = PEConfigReader.getModuleByString(module);
        return module != null ? m.getColorAsInt("DashboardTextColor") : Color.BLACK;
    }

    /**
     * Returns "" when the module name is null, the same pattern as the colour getter above.
     */
    public static String getDashboardText1(String module){
        ConfigModule m = PEConfigReader.getModuleByString(module);
        return module != null ? m.getString("DashboardText1") : "";
    }

    public static String getDashboardText2(String module){
        ConfigModule m = PEConfigReader.getModuleByString(module);
        return module != null ? m.getString("DashboardText2") : "";
    }

    public static float getBannerDuration(){
        return dashboard.getFloat("BannerDuration");
    }

    public static BannerAnimationType getBannerAnimationType(){
        // defaultString turns a null value into "", which matches neither name and gives None. For
        // example, "Slide" or "Slideshow" gives Slideshow, but "slide" gives None.
        String bannerAnimationType = StringUtils.defaultString(dashboard.getString("BannerAnimationType"));
        return SLIDE_BANNER_ANIMATION_TYPE.contains(bannerAnimationType) ? BannerAnimationType.Slideshow : BannerAnimationType.None;
    }

    public static String getBannerValidFromField(){
        return dashboard.getString("BannerValidFromField");
    }

    public static String getBannerValidUntilField(){
        return dashboard.getString("BannerValidUntilField");
    }

    public static String getBannerArticleService(){
        return dashboard.getString("BannerArticleService");
    }

    public static String getBannerImageField(){
        return dashboard.getString("BannerImageField");
    }

    public static String getBannerBackColorField(){
        return dashboard.getString("BannerBackColorField");
    }

    public static String getBannerIconField(){
        return dashboard.getString("BannerIconField");
    }

    public static String getBannerBannerImageService(){
        return dashboard.getString("BannerImageService");
    }

    public static boolean getBannerImageCacheEnabled(){
        return dashboard.getBool("BannerImageCacheEnabled");
    }

    /**
     * The value is returned as configured; this class applies no bounds or default.
     */
    public static int getBannerImageCacheExpirationIntervalInDays(){
        return dashboard.getInt("BannerImageCacheExpirationIntervalInDays");
    }

    public static String getBannerPeServiceId(){
        return dashboard.getString("BannerPeServiceId");
    }

    public static String getBannerFontColorField(){
        return dashboard.getString("BannerFontColorField");
    }

    public static String getBannerSortField(){
        return dashboard.getString("BannerSortField");
    }

    public static String getBannerDefaultImage(){
        return dashboard.getString("BannerDefaultImage");
    }

    public static String getBannerDefaultBackColor(){
        return dashboard.getString("BannerDefaultBackColor");
    }

    public static String getBannerDefaultIcon(){
        return dashboard.getString("BannerDefaultIcon");
    }

    public static int getBannerDefaultFontColor(){
        return dashboard.getColorAsInt("BannerDefaultFontColor");
    }

    public static String getBannerDefaultText1(){
        return dashboard.getString("BannerDefaultText1");
    }

    public static String getBannerDefaultText2(){
        return dashboard.getString("BannerDefaultText2");
    }

    public static String getBannerText1Field(){
        return dashboard.getString("BannerText1Field");
    }

    public static String getBannerText2Field(){
        return dashboard.getString("BannerText2Field");
    }

    public static String getBannerCategory(){
        return dashboard.getString("BannerCategory");
    }

    public static String getBannerFeatureItemField(){
        return dashboard.getString("BannerFeatureItemField");
    }

    public static String getBannerFeatureField(){
        return dashboard.getString("BannerFeatureField");
    }

    public static boolean isBannerUseArticles(){
        return dashboard.getBool("BannerUseArticles");
    }

    /**
     * Returns the fixed "Asc" constant; no configuration key is read.
     */
    public static String getBannerSortOrder(){
        return SORT_ORDER;
    }

    /**
     * Returns the fixed 5 from DASHBOARD_MARGIN_PERCENT.
     */
    public static int getMarginPercent() {
        return DASHBOARD_MARGIN_PERCENT;
    }

    public enum BannerAnimationType {
        None,
        Slideshow
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private DashboardConfig() {
    }

    static {
        // Loads the dashboard at class load, so PEConfigReader must be able to answer when the
        // class is first used; call refresh to pick up later changes.
        initialize();
    }

}
