/*
 * Holds app-wide settings read from the module returned by PEConfigReader.getAppModule, unlike the
 * BaseConfig subclasses, which load a per-feature module. The constructor reads the content-group
 * list once and pairs it by index with a password list to build a group-to-password map.
 * BaseConfig takes that map from a new AppConfig for every feature config it creates. All other
 * getters look their key up in the module on each call and return text, colors as ints,
 * cache-service settings or the authentication provider choice.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.auth_oidc.AckAuthProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConfig {

    protected ConfigModule module;
    /**
     * Filled once in the constructor and returned as-is by getContentGroups, so a caller that
     * modifies the returned list also modifies this instance's list.
     */
    private ArrayList<String> accessControlContentGroups = new ArrayList<>();
    /**
     * Maps each content group to its password; it stays empty unless both configured lists have
     * the same length.
     */
    private HashMap<String, String> groupPwd;

    public AppConfig() {
        module = PEConfigReader.getAppModule();
        // addAll throws a NullPointerException when given null, so getStringListOrNew must yield a
        // list here.
        accessControlContentGroups.addAll(module.getStringListOrNew("AccessControlContentGroups"));
        groupPwd = new HashMap<>();
        if (accessControlContentGroups.isEmpty() == false) {
            List<String> acPwd = getAccessControlPwd();
            // Pairing is by index and all-or-nothing: groups [A, B] with passwords [x, y] give
            // {A=x, B=y}, but passwords [x] leave the map empty. A repeated group name keeps the
            // password of its last occurrence, because put overwrites the earlier entry.
            if (acPwd.size() == accessControlContentGroups.size()) {
                for (int i = 0; i < accessControlContentGroups.size(); i++) {
                    groupPwd.put(accessControlContentGroups.get(i), acPwd.get(i));
                }
            }
        }
    }

    //static config values
    public static int navBarFontColor() {
        // Static, so callers can get the nav-bar font color without constructing an AppConfig and
        // its password map; it fetches the app module anew on each call and reads the same key as
        // getNavBarFontColor.
        ConfigModule module = PEConfigReader.getAppModule();
        return module.getColorAsInt("NavBarFontColor");
    }

    /**
     * Returns the internal map, not a copy, and BaseConfig stores this reference.
     */
    public HashMap<String, String> getContentGroupsPwd() {
        return groupPwd;
    }

    public String getCancelButtonText() { return module.getString("CancelButtonText"); }

    public String getOkButtonText() { return module.getString("OkButtonText"); }

    public String getYesButtonText() { return module.getString("YesButtonText"); }

    public String getNoButtonText() { return module.getString("NoButtonText"); }

    public String getContinueButtonText() { return module.getString("ContinueButtonText"); }

    public String getRetryButtonText() {
        return module.getString("RetryButtonText");
    }

    public String getSendButtonText() { return module.getString("SendButtonText"); }

    public String getSettingsButtonText() { return module.getString("SettingsButtonText"); }

    public String getNoInternetBody() { return module.getString("NoInternetBody"); }

    public int getNavBarFontColor() { return module.getColorAsInt("NavBarFontColor"); }

    public int getFontColor() { return module.getColorAsInt("FontColor"); }

    public int getFontColor2() { return module.getColorAsInt("FontColor2"); }

    public int getNavBarBackColor() { return module.getColorAsInt("NavBarBackColor"); }

    public int getToolbarFontColor() { return module.getColorAsInt("ToolBarFontColor"); }

    public int getToolbarBackColor() { return module.getColorAsInt("ToolBarBackColor"); }

    public int getBackgroundColor() { return module.getColorAsInt("BackgroundColor"); }

    public int getListItemAccessoryColor() { return module.getColorAsInt("ListItemAccessoryColor"); }

    public int getListSectionFontColor() { return module.getColorAsInt("ListSectionFontColor"); }

    public int getListSectionBackgroundColor() { return module.getColorAsInt("ListSectionBackgroundColor"); }

    public int getDetailsBackColor() {
        return module.getColorAsInt("DetailsBackColor");
    }

    public int getDetailsFontColor() {
        return module.getColorAsInt("DetailsFontColor");
    }

    public String getUpdatingContentText() {
        return module.getString("UpdatingContentText");
    }

    public String getRegisteringPushText() {
        return module.getString("RegisteringPushText");
    }

    public String getBackButtonText() {
        return module.getString("BackButtonText");
    }

    public String getAcceptButtonText() {return module.getString("AcceptButtonText");}

    public int getSearchBarCancelColor() {
        return module.getColorAsInt("SearchBarCancelColor");
    }

    public int getSearchBarBackColor() { return module.getColorAsInt("SearchBarBackColor"); }

    public int getSearchBarHintColor() {
        return module.getColorAsInt("SearchBarHintColor");
    }

    public int getSearchBarFrameColor() {
        return module.getColorAsInt("SearchBarFrameColor");
    }

    public int getSearchBarFontColor() {
        return  module.getColorAsInt("SearchBarFontColor");
    }

    public int getSearchBarIconColor() { return module.getColorAsInt("SearchBarIconColor"); }

    public String getSearchBarHintText() { return module.getString("SearchBarHintText"); }

    public String getSaveButtonText() { return module.getString("SaveButtonText");}

    public int getButtonFontColor() { return module.getColorAsInt("ButtonFontColor");}

    public int getDeleteButtonBackColor() { return module.getColorAsInt("DeleteButtonBackColor");}

    public int getDeleteButtonFontColor() { return module.getColorAsInt("DeleteButtonFontColor");}

    public String getDeleteButtonText() { return module.getString("DeleteButtonText");}

    /**
     * The method names omit the V2, but the keys read are CacheServiceV2Url and CacheServiceV2Key.
     */
    public String getCacheServiceUrl() {
        return module.getString("CacheServiceV2Url");
    }

    public String getCacheServiceKey() {
        return module.getString("CacheServiceV2Key");
    }

    public List<String> getContentGroups() {
        return accessControlContentGroups;
    }

    private List<String> getAccessControlPwd() {
        return module.getStringListOrNew("AccessControlPwd");
    }

    public AckAuthProvider getAuthProvider() {
        // Matches "oidc" case-insensitively, and null or any other value selects Legacy; for
        // example "OIDC" gives Oidc and "oauth" gives Legacy.
        String ap = module.getString("AuthProvider");
        if (ap != null && ap.equalsIgnoreCase("oidc")) {
            return AckAuthProvider.Oidc;
        }
        return AckAuthProvider.Legacy;
    }

    public boolean isAuthProviderOidc() {
        return getAuthProvider() == AckAuthProvider.Oidc;
    }

    public String getDataUpdatingBody()
    {
        // Returns a fixed literal instead of reading a key, so this text is the same for every
        // configuration.
        return "Daten werden aktualisiert...";
    }

    @Override
    public String toString() {
        return "Feature: App";
    }
}
