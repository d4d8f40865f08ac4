package de.rennemex.mlfbase.access;

import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks if a Module is AccessControl enabled and which settings are used
 */
public class AccessControl {
    private ConfigModule appModule;
    private ConfigModule currModule;
    private HashMap<String, String> groupPwd;
    private ConfigModuleWrapper configWrapper;
    private boolean isAccessEnabled;
    private boolean areContentGroupsEnabled;

    /**
     * Constructor
     * @param modName the module name
     */
    public AccessControl(String modName){
        // The app module supplies the fallback values used by getString and holds the
        // AccessControlOnce setting.
        appModule = PEConfigReader.getAppModule();
        currModule = PEConfigReader.getModuleByString(modName);
        configWrapper = new ConfigModuleWrapper(modName);
        groupPwd = configWrapper.getContentGroupsPwd();

        isAccessEnabled = configWrapper.isAccessControlEnabled();
        areContentGroupsEnabled = configWrapper.areContentGroupsEnabled();

        // When the module itself has access control off, chat modules and modules with chat
        // authentication take isAccessEnabled from the chat content-group setting.
        // areContentGroupsEnabled is not changed by this fallback.
        if(!isAccessEnabled){
            // fall back to the chat content group setting for chat modules and chat-authenticated modules
            if(PEConfigReader.getFeature(modName) == Feature.Chat){
                ChatConfig config = new ChatConfig();
                isAccessEnabled = config.areContentGroupsEnabled();
            }else if(new ChatAuthentication(modName).isAuthenticationEnabled()){
                ChatConfig config = new ChatConfig();
                isAccessEnabled = config.areContentGroupsEnabled();
            }
        }

        // Only the first construction while App.AccessControlSettingsUpdated is false may clear
        // stored acceptances. Later instances skip it because the flag is set here.
        if(!App.AccessControlSettingsUpdated) {
            if (shouldAlwaysCheckPermissions())
                removeAccessControlSettings();
            App.AccessControlSettingsUpdated = true;
        }
    }


    /**
     * delete all settings for access control if app should check for permissions every start
     */
    public void removeAccessControlSettings(){
        // Stored acceptances are cleared only when AccessControlOnce is present and false. An
        // absent key leaves them untouched.
        if(appModule.hasKey(Parameters.AccessControlOnce.name())){
            if(!appModule.getBool(Parameters.AccessControlOnce.name())){
                removeAcceptedSettings();
            }
        }
    }

    /**
     * delete all stored access control acceptances and passwords from the preferences
     */
    public static void removeAcceptedSettings(){
        // Matching is by prefix, so every stored acceptance and password whose key starts with
        // either prefix is removed.
        ArrayList<String> keyList = new ArrayList<>();
        if(App.preferences.getAll() != null) {
            for (Map.Entry<String, ?> entry : App.preferences.getAll().entrySet()) {
                String currKey = entry.getKey();
                if (currKey.startsWith(App.WasAccessControlAcceptedKey) || currKey.startsWith(App.AccessControlAcceptedPassword))
                    keyList.add(currKey);
            }

            if (!keyList.isEmpty()) {
                for (String currKey : keyList) {
                    SharedPreferences.Editor editor = App.preferences.edit();
                    editor.remove(currKey);
                    editor.apply();
                    editor.commit();
                }
            }
        }
    }

    /**
     * check if there is a module password
     * @return if there is pwd
     */
    public boolean hasPassword(){
        // Uses the fallback in getString, so this is true when only the app module has a password.
        // IsModulePasswordEmpty checks the module alone.
        return !TextUtils.isEmpty(getString(Parameters.AccessControlPwd));
    }

    /**
     * check if the access granted information should be deleted on app restart
     * @return bool
     */
    public boolean shouldAlwaysCheckPermissions(){
        // This is the inverse of AccessControlOnce: false there means acceptances should not
        // persist across starts.
        return !appModule.getBool(Parameters.AccessControlOnce.name());
    }

    /**
     * check if access is enabled
     * @return bool
     */
    public boolean isAccessEnabled(){
        return isAccessEnabled;
    }

    /**
     * get confirm text
     * @return text
     */
    public String getPositive(){
        return getString(Parameters.AccessControlYes);
    }

    /**
     * check if the module's own password is missing or empty
     * @return bool
     */
    public boolean IsModulePasswordEmpty() {
        // Unlike getString, this ignores the app module. It is true when the module's own key is
        // absent or empty.
        return !currModule.hasKey(Parameters.AccessControlPwd.name()) || TextUtils.isEmpty(currModule.getString(Parameters.AccessControlPwd.name()));
    }

    /**
     * get negative text
     * @return text
     */
    public String getNegative(){
        return getString(Parameters.AccessControlNo);
    }

    /**
     * get the text in the dialog
     * @return text
     */
    public String getText(){
        return getString(Parameters.AccessControlText);
    }

    /**
     * get module access pwd
     * @return text
     */
    public String getPassword(){return getString(Parameters.AccessControlPwd);}

    /**
     * get the dialog title
     * @return String
     */
    public String getTitle(){
        return getString(Parameters.AccessControlTitle);
    }

    /**
     * get the pwd hint
     * @return text
     */
    public String getHint() {
        return getString(Parameters.AccessControlHint);
    }

    /**
     * get the text of the failed pwd toast
     * @return text
     */
    public String getFailed() {
        return getString(Parameters.AccessControlFailed);
    }


    /**
     * get content groups for the module
     * @return hashmap with pwd as key and name as value
     */
    public HashMap<String, String> getContentGroups() {
        // Returns the stored map itself, so changes by the caller affect this instance.
        return groupPwd;
    }

    /**
     * check if module has content groups
     * @return bool
     */
    public boolean hasContentGroups(){
        return !groupPwd.isEmpty();
    }

    /**
     * check if access to content groups is enabled
     * @return bool
     */
    public boolean areContentGroupsEnabled(){
        return areContentGroupsEnabled;
    }

    /**
     * get a string value from the config
     * @param key the key
     * @return the string. the one of the module OR the app module if the key of the selected module has no value
     */
    private String getString(Parameters key){
        // An empty value in the module counts as unset and falls through to the app module's
        // value.
        if(currModule.hasKey(key.name()) && !TextUtils.isEmpty(currModule.getString(key.name()))) {
            return currModule.getString(key.name());
        } else
            return appModule.getString(key.name());
    }

    /**
     * Constant names are used as config keys through name(), so renaming a constant changes the
     * key that is looked up.
     */
    public enum Parameters{
        /**Negative button text*/
        AccessControlNo,
        /**Confirm button text on half opened dialog*/
        AccessControlYes,
        /**Text on opened dialog*/
        AccessControlText,
        /**Hint for pwd field*/
        AccessControlHint,
        /**Value of the module pwd*/
        AccessControlPwd,
        /**Text when pwd entered was wrong*/
        AccessControlFailed,
        /**Title of dialog*/
        AccessControlTitle,
        /**Bool that expects a value of 0 or 1 and indicates if access control is needed, only for app settings*/
        AccessControlEnabled,
        /**Bool that expects a value of 0 or 1 and indicates if access control is needed only once in app session, only for app settings*/
        AccessControlOnce,
        /**Bool that expects a value of 0 or 1 and indicates if client side content groups are needed, only for app settings*/
        AccessControlContentGroups
    }
}
