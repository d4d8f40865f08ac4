/*
 * Reads the cached PE configuration JSON and answers which feature modules exist and which ones
 * the current user may see. getInstance builds a shared reader that parses the cached config,
 * decides kiosk mode, and then fills static lists of all modules (walking submenus recursively)
 * and of visible first-level modules. getModule and getModuleByString turn a feature or module
 * name into a ConfigModule, and in kiosk mode they swap App for Kiosk. Visibility follows the
 * login state: legacy chat login and OIDC login use auth visibility, OIDC also checks access
 * rights, and otherwise the plain visible flag applies.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PEConfigReader {
    /**
     * Links a module name from the config to its Feature type; toString returns the name, so a
     * list of pairs displays module names.
     */
    public class ACKFeaturePair {
        public Feature FeatureType;
        public String FeatureName;
        @Override
        public String toString() {
            return this.FeatureName;
        }
    }

    /**
     * Root of the cached config, keyed by feature or module name; it is null when the cache cannot
     * be read or parsed, and getModule then returns null.
     */
    private JsonObject configObject;
    /**
     * Set during getInstance when kiosk mode is on, and it redirects lookups of App to the Kiosk
     * entry.
     */
    public boolean UseKiosk = false;
    public static PEConfigReader instance;
    /**
     * Filled by getFirstLevelModules; getDashboardIcons pages through it.
     */
    public static List<String> firstLevelModulesWithDashboardIcons = new ArrayList<>();
    public static List<String> firstLevelModulesWithTableIcons = new ArrayList<>();
    /**
     * Holds every module reached from the main menu, nested submenu entries included; getFeature
     * and getFirstFeatureName search it in order.
     */
    public static List<ACKFeaturePair> allModules = new ArrayList<>();
    public static List<String> firstLevelModules = new ArrayList<>();

    /**
     * @param reset If set true, will reset and reinitialize the Reader, after cache reload
     * @return the shared reader instance
     */
    public static PEConfigReader getInstance(boolean reset) {
        // A new reader is built on first use or whenever reset is true, so getInstance(true) reads
        // the cached config file again.
        if (PEConfigReader.instance == null || reset) {

            // The instance is stored before the kiosk checks and module scans run. Those steps
            // call getInstance(false) and getModule, which would otherwise keep creating new
            // readers.
            PEConfigReader.instance = new PEConfigReader();

            // The stored kiosk preference is checked first, and the Settings default only when
            // that preference is false or missing; neither branch sets kioskModeActive back to
            // false.
            if (App.preferences.getBoolean(App.KioskEnabledKey, false)) {
                App.getInstance().kioskModeActive = true;
                PEConfigReader.instance.UseKiosk = true;
            } else if (PEConfigReader.getModule(Feature.Settings) != null && PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")) {
                /*
                * If default value from a config ever set to true, it will activate kiosk mode
                * */
                App.getInstance().kioskModeActive = true;
                PEConfigReader.instance.UseKiosk = true;
            }

            // Call this method to recursively populate the Arrays with all modules,
            PEConfigReader.instance.getAllModulesRecursively();

            // Call this method to only populate the Arrays with all first level modules
            PEConfigReader.instance.getFirstLevelModules();
        }

        return PEConfigReader.instance;
    }

    private Feature getMainFeature() {
        return PEConfigReader.getInstance(false).UseKiosk ? Feature.Kiosk : Feature.App;
    }

    /**
     * Rebuilds the module lists from the config that is already parsed, without reading the cache
     * file again; before the first getInstance it does nothing.
     */
    public void reinit() {
        if (null != PEConfigReader.instance) {
            // Call this method to recursively populate the Arrays with all modules,
            PEConfigReader.instance.getAllModulesRecursively();

            PEConfigReader.instance.getFirstLevelModules();
        }
    }

    public PEConfigReader() {
        try {
            // Any read or parse failure, including a JSON root that is not an object and so fails
            // the cast, leaves configObject null.
            String json = FilePersister.getInstance().readString("CACHE_CONFIG");
            this.configObject = (JsonObject) JsonParser.parseString(json);
        } catch (Exception e) {
            this.configObject = null;
        }
    }
    /**
     * Returns a new ConfigModule that wraps the JSON object under feature.name(), or null when
     * there is no config or no such entry. For example, in kiosk mode getModule(App) reads the
     * "Kiosk" entry.
     */
    public static ConfigModule getModule(Feature feature) {
        if (PEConfigReader.getInstance(false).UseKiosk) {
            Logger.LogDebug("KioskMode used--");
        } else {
            Logger.LogDebug("Normal mode (App) used--");
        }

        if (feature == Feature.App && PEConfigReader.getInstance(false).UseKiosk) {
            feature = Feature.Kiosk;
        }

        if (PEConfigReader.getInstance(false).configObject != null &&
                PEConfigReader.getInstance(false).configObject.get(feature.name()) != null) {
            Logger.LogDebug("PEConfigReader: Reading config for feature " + feature.name());
            return new ConfigModule(PEConfigReader.getInstance(false).configObject.get(feature.name()).getAsJsonObject());
        }
        return null;
    }

    /**
     * Like getModule but takes a raw module name, so it also finds named modules such as submenu
     * entries. An empty name is only logged and the lookup still goes ahead.
     */
    public static ConfigModule getModuleByString(String FeatureName) {
        if (TextUtils.isEmpty(FeatureName)) {
            Logger.LogDebug("PEConfigReader: Reading config for NULL /Empty feature ");
        }
        if (FeatureName.equals("App") && PEConfigReader.getInstance(false).UseKiosk) {
            FeatureName = "Kiosk";
        }
        Logger.LogDebug("PEConfigReader: Reading config for feature " + FeatureName);
        JsonElement jsonElement = PEConfigReader.getInstance(false).configObject.get(FeatureName);

        if(null==jsonElement)
        {
            Logger.LogDebug("PEConfigReader:Feature not found:"+FeatureName);
            return null;
        }

        return new ConfigModule(jsonElement.getAsJsonObject());
    }

    public static ConfigModule getAppModule() {
        return getModule(Feature.App);
    }

    /**
     * Returns the module's subfeature names that are known in allModules, are not Ads, are enabled
     * and are visible for the current login state; the result is empty when the module or its
     * Subfeatures list is missing.
     */
    public static List<String> getSubModuleItems(String FeatureName) {
        List<String> retVal = new ArrayList<>();
        getInstance(false);
        ConfigModule featureModule = getModuleByString(FeatureName);
        if (featureModule == null) return retVal;
        List<String> rawList = featureModule.getStringList("Subfeatures");
        boolean isAuthOidcLoggedIn = isOidcLoggedIn();
        boolean isChatLegacyLoggedIn = isLegacyLoggedIn();

        if (rawList == null) return retVal;

        for (String item : rawList) {
            // getFeature looks the name up in allModules, so an item the main-menu scan did not
            // reach is skipped.
            Feature itemType = PEConfigReader.getFeature(item);
            if (itemType == null)
                continue;
            if (itemType == Feature.Ads)
                continue;
            BaseConfig itemFeatureConfig = new ConfigModuleWrapper(item);
            boolean isValid = false;
            if (!itemFeatureConfig.isEnabled())
                continue;
            // The two login checks exclude each other, because one needs an OIDC provider and the
            // other a non-OIDC one; with neither, only the plain visible flag counts.
            if (isChatLegacyLoggedIn) {
                isValid = itemFeatureConfig.isAuthVisible();
            } else if (isAuthOidcLoggedIn) {
                isValid = itemFeatureConfig.isAuthVisible();
                if (isValid && itemFeatureConfig.isAuthenticationEnabled()) {
                    isValid = PeAuthManager.getInstance().checkAccessRights(itemFeatureConfig);
                }
            } else {
                isValid = itemFeatureConfig.isVisible();
            }
            if (isValid)
                retVal.add(item);
        }

        return retVal;
    }

    /**
     * Builds allModules from the parallel MainMenuFeatureTypes and MainMenuFeatures lists of the
     * App module (or the Kiosk module), pairing entries by index.
     */
    private void getAllModulesRecursively() {
        getInstance(false);
        List<ACKFeaturePair> retVal = new CopyOnWriteArrayList<>();
        ConfigModule mainModule = getModule(Feature.App);
        if (mainModule == null) {
            // this.allModules writes the static field, so an empty list replaces earlier modules
            // when there is no main module.
            this.allModules = retVal;
            return;
        }
        List<String> featureTypes = mainModule.getStringList("MainMenuFeatureTypes");
        List<String> featureObjectStrings = mainModule.getStringList("MainMenuFeatures");

        // Types that are not Feature enum names are skipped. A name-list index past its end throws
        // inside the try, and that entry is dropped.
        for (int i = 0;i < featureTypes.size(); i++) {
            boolean typeExists = false;
            for (Feature t : Feature.values()) {
                if (featureTypes.get(i).equals(t.name())) {
                    typeExists = true;
                    break;
                }
            }
            if (typeExists) {
                ACKFeaturePair tmpPair = new ACKFeaturePair();
                try
                {
                    tmpPair.FeatureType = Feature.valueOf(featureTypes.get(i));
                    tmpPair.FeatureName = featureObjectStrings.get(i);
                    retVal.add(tmpPair);
                }
                catch (Exception ex)
                {

                }
            }
        }
        if(featureTypes.contains("SubMenu"))
        {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so children appended by
            // processSubmenuItems are not visited here; nested submenus are covered by that
            // method's own recursion.
            for (ACKFeaturePair subMenu: retVal) {
                if (subMenu.FeatureType == Feature.SubMenu) {
                    retVal = processSubmenuItems(retVal, subMenu.FeatureName);
                }
            }
        }

        this.allModules = retVal;
    }

    /**
     * Keeps main-menu entries in order when their type is not deactivated, is a Feature enum name
     * and is enabled, and when they pass the same login-based visibility rules as
     * getSubModuleItems.
     */
    private static List<String> getAllFirstLevelModulesArray() {
        getInstance(false);

        boolean isAuthOidcLoggedIn = isOidcLoggedIn();
        boolean isChatLegacyLoggedIn = isLegacyLoggedIn();

        List<String> moduleItems = new ArrayList<>();
        if (getModule(Feature.App) == null) return moduleItems;
        // MainMenuFeatures is read at the same index as MainMenuFeatureTypes, so the two lists
        // must line up entry for entry.
        for (int index = 0; index < getModule(Feature.App).getStringList("MainMenuFeatureTypes").size(); index++) {
            String typeName = getModule(Feature.App).getStringList("MainMenuFeatureTypes").get(index);
            //this filters out deactivated modules
            if (Feature.isDeactivated(typeName))
                continue;

            String featureName = getModule(Feature.App).getStringList("MainMenuFeatures").get(index);
            BaseConfig featureConfig = new ConfigModuleWrapper(featureName);
            boolean isVisible = false;
            if (!featureConfig.isEnabled()) {
                continue;
            } else if (isChatLegacyLoggedIn) {
                isVisible = featureConfig.isAuthVisible();
            } else if (isAuthOidcLoggedIn) {
                isVisible = featureConfig.isAuthVisible();
                if (isVisible && featureConfig.isAuthenticationEnabled()) {
                    isVisible = PeAuthManager.getInstance().checkAccessRights(featureConfig);
                }
            } else {
                isVisible = featureConfig.isVisible();
            }

            /**
             * Only feature types known to the Feature enum are shown.
             */
            boolean existsInFeatureSet = Arrays.stream(Feature.values())
                    .filter(value -> typeName.equals(value.name()))
                    .findFirst().isPresent();

            if (isVisible && existsInFeatureSet) {
                moduleItems.add(featureName);
            }
        }

        return moduleItems;
    }

    /**
     * Fills the static first-level list, then keeps the subset of modules that have a
     * DashboardIcon string.
     */
    private void getFirstLevelModules() {
        firstLevelModules = getAllFirstLevelModulesArray();
        List<String> retVal = new ArrayList<>();
        for (String mod: firstLevelModules) {
            // Keeps every module that has a dashboard icon; getDashboardIcons pages them by six.
            String dashboardIcon = getModuleByString(mod).getString("DashboardIcon");
            if (dashboardIcon != null)
                retVal.add(mod);
        }
        firstLevelModulesWithDashboardIcons = retVal;
    }

    public static List<String> getDashboardIcons(int page, Context context) {
        List<String> icons = new ArrayList<>();
        getInstance(false);
        // Six icons per page: page 0 covers indexes 0 to 5 and page 2 covers 12 to 17. Indexes
        // past the list end throw and are skipped, so the last page can return fewer than six
        // icons.
        int startIndex = page * 6;
        int endIndex = (page + 1) * 6;
        for (int i = startIndex; i < endIndex; i++) {
            try {
                icons.add(getModuleByString(PEConfigReader.firstLevelModulesWithDashboardIcons.get(i)).getString("DashboardIcon"));
            } catch (Exception e) {
                // just catch error
            }
        }
        return icons;
    }

    /**
     * Appends each child whose type is not deactivated and parses as a Feature, depth first, going
     * into a nested submenu right after adding it; it returns the same list, unchanged if the
     * module is missing.
     */
    private List<ACKFeaturePair> processSubmenuItems(List<ACKFeaturePair> featureList, String FeatureName) {
        ConfigModule currModule = getModuleByString(FeatureName);

        if (currModule == null) {
            return featureList;
        }

        List<String> subFeatureTypes = currModule.getStringList("SubfeatureTypes");
        List<String> subFeatureObjectStrings = currModule.getStringList("Subfeatures");

        if (subFeatureTypes != null && subFeatureObjectStrings != null) {
            for (int i = 0; i < subFeatureTypes.size(); i++) {

                //this filters out deactivated modules
                if (Feature.isDeactivated(subFeatureTypes.get(i)))
                    continue;
                ACKFeaturePair foundFeature = new ACKFeaturePair();

                try
                {
                    foundFeature.FeatureType = Feature.valueOf(subFeatureTypes.get(i));
                }
                catch (Exception ex)
                {
                    // A type string that is not an enum name skips only that child instead of
                    // ending the whole scan.
                    continue;
                }

                foundFeature.FeatureName = subFeatureObjectStrings.get(i);
                featureList.add(foundFeature);

                if(foundFeature.FeatureType == Feature.SubMenu) {
                    featureList = processSubmenuItems(featureList, foundFeature.FeatureName);
                }
            }
        }

        return featureList;
    }

    /**
     * Returns the type of the first allModules entry with exactly this name, or null for a null or
     * unknown name.
     */
    public static Feature getFeature(String featureName) {
        if(null!=featureName)
        {
            for (ACKFeaturePair f: PEConfigReader.allModules) {
                if (f.FeatureName.equals(featureName))
                    return f.FeatureType;
            }

        }

        return null;
    }

    /**
     * Get first instance of Feature from an object
     * @param feature_type feature type to look for
     * @return name of the first module with this type, or an empty string
     */
    public static String getFirstFeatureName(Feature feature_type) {
        // The first match in allModules order wins when several modules share a type; the result
        // is an empty string if none matches.
        for (ACKFeaturePair f: PEConfigReader.allModules) {
            if (f.FeatureType.equals(feature_type))
                return f.FeatureName;
        }
        return "";
    }

    public static String getChatFeatureName() {
        return getFirstFeatureName(Feature.Chat);
    }

    /**
     * Add Kiosk prefix to an item if KioskMode is enabled
     */
    public static String addKioskPrefixIfNeed(String item) {
        // The prefix is added only to a non-empty name that does not already start with "Kiosk"
        // while kiosk mode is active. For example, "Chat" becomes "KioskChat", and "KioskChat"
        // stays as it is.
        if (!TextUtils.isEmpty(item) && !item.startsWith("Kiosk") && App.getInstance().kioskModeActive)
            return addKioskPrefix(item);
        else
            return item;
    }

    public static String addKioskPrefix(String item) {
        return String.format("Kiosk%s", item);
    }

    private static boolean isOidcLoggedIn(){
        return PeAuthManager.getInstance().isAuthProviderOidc() && PeAuthManager.getInstance().isLoggedIn();
    }

    /**
     * Legacy login needs a non-OIDC provider, chat enabled and a stored chat login, so it can
     * never be true together with isOidcLoggedIn.
     */
    private static boolean isLegacyLoggedIn(){
        return !PeAuthManager.getInstance().isAuthProviderOidc() && ChatUtil.getChatConfig().isEnabled() && ChatPrefs.getInstance().isLogged();
    }
}
