/*
 * Resolves the content group for a single feature or for the app as a whole. When PeAuthManager
 * reports an OIDC provider, the group comes from it for each feature config. Otherwise every
 * feature gets the same single string stored in the private "ContentGroupPrefs" file, which is
 * written through the Editor.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;

public class ContentGroup {

    private static final String GROUPS_GROUP = "pref_content_group_group";

    private static ContentGroup sInstance;

    /**
     * Returns a singleton instance for this preferences
     *
     */
    public static synchronized ContentGroup getInstance() {
        if (sInstance == null) {
            final Context appContext = App.getInstance().getApplicationContext();
            sInstance = new ContentGroup(appContext.getSharedPreferences("ContentGroupPrefs", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private final SharedPreferences pref;
    private final ContentGroup.Editor prefsEditor;

    private ContentGroup(final SharedPreferences pref) {
        this.pref = pref;
        this.prefsEditor = new ContentGroup.Editor();
    }

    private String getGroup(){
        return pref.getString(ContentGroup.GROUPS_GROUP, "");
    }

    /**
     * A feature counts as having a group when the resolved value is neither null nor empty.
     */
    public boolean hasGroup(String featureName){
        String p = getGroup(featureName);
        return !TextUtils.isEmpty(p);
    }

    /**
     * Wraps the feature name in a ConfigModuleWrapper so the OIDC lookup can work from a config
     * object.
     */
    public String getGroup(String featureName) {
        return getGroup(new ConfigModuleWrapper(featureName));
    }

    /**
     * The stored preference is only read when the provider is not OIDC, so values written by
     * setGroup have no effect under OIDC.
     */
    private String getGroup(BaseConfig baseConfig) {
        if(PeAuthManager.getInstance().isAuthProviderOidc()){
            return StringUtils.emptyIfNull(PeAuthManager.getInstance().getContentGroupByFeatureConfig(baseConfig));
        }
        return getGroup();
    }

    public String getMainGroup() {
        if(PeAuthManager.getInstance().isAuthProviderOidc()){
            // The main group is the OIDC lookup with a null feature name.
            return StringUtils.emptyIfNull(PeAuthManager.getInstance().getContentGroupByFeatureName(null));
        }
        return getGroup();
    }

    public boolean hasMainGroup(){
        String p = getMainGroup();
        return !TextUtils.isEmpty(p);
    }

    public ContentGroup.Editor edit() {
        return prefsEditor;
    }

    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor() {
            mEditor = pref.edit();
        }

        /**
         * A null group passes through StringUtils.emptyIfNull before it is stored, and the change
         * waits for apply.
         */
        public ContentGroup.Editor setGroup(String group) {
            mEditor.putString(ContentGroup.GROUPS_GROUP, StringUtils.emptyIfNull(group));
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
