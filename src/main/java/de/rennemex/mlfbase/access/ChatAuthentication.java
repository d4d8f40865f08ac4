/*
 * Decides whether the logged-in chat user may open a feature. The constructor reads the module's
 * AuthenticationEnabled flag and its list of allowed contact-list feature names. When that list is
 * empty, the contact features from the chat config are used, provided chat is enabled.
 * getAuthState then checks exempt features, the auth flag, chat availability, login and contact
 * membership, in that order.
 */
package de.rennemex.mlfbase.access;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatAuthentication {
    private enum Parameters {
        AuthenticationEnabled,
        AuthAllowedContacts
    }

    /**
     * These features always get Valid, whatever their module config says.
     */
    private static List<Feature> FEATURES_WITHOUT_AUTH = Arrays.asList(
            Feature.App,
            Feature.Dashboard,
            Feature.Settings
    );
    private String featureName;
    private Feature feature;
    private ConfigModule currModule;
    private boolean isAuthenticationEnabled;
    private List<String> authAllowedContacts;

    public ChatAuthentication(String featureName) {
        this.isAuthenticationEnabled = false;
        this.featureName = featureName;
        this.currModule = PEConfigReader.getModuleByString(featureName);
        authAllowedContacts = new ArrayList<>();
        // When the module is missing, authentication stays disabled, so getAuthState returns
        // Valid.
        if (currModule != null) {
            isAuthenticationEnabled = currModule.getBoolOrDefault(Parameters.AuthenticationEnabled.name());
            if (isAuthenticationEnabled) {
                authAllowedContacts = getAllowedContacts(currModule);
                // An empty module list falls back to the chat config's contact features; with chat
                // disabled it stays empty.
                if (authAllowedContacts.isEmpty()) {
                    ChatConfig config = new ChatConfig();
                    if (config.isEnabled())
                        this.authAllowedContacts = config.getContactsFeatures();
                }
            }
        }
    }

    public boolean isAuthenticationEnabled() {
        return isAuthenticationEnabled;
    }

    private List<String> getAllowedContacts(ConfigModule currModule) {
        List<String> list = new ArrayList<>();
        // In kiosk mode every allowed name gets the kiosk prefix, so it matches kiosk contact
        // feature names.
        if (App.getInstance().kioskModeActive) {
            for (String str : currModule.getStringListOrNew(Parameters.AuthAllowedContacts.name()))
                list.add(PEConfigReader.addKioskPrefix(str));
            return list;
        }
        return currModule.getStringListOrNew(Parameters.AuthAllowedContacts.name());
    }

    public boolean isAuthenticated(String featureName) {
        return authAllowedContacts.contains(featureName);
    }

    /**
     * @return authentication state as {@link ChatAuthState}
     */
    public ChatAuthState getAuthState() {
        // The feature type is looked up again on every call.
        feature = PEConfigReader.getFeature(featureName);
        // Does not verify the state of authentication for exception features
        if (FEATURES_WITHOUT_AUTH.contains(feature) || !isAuthenticationEnabled())
            return ChatAuthState.Valid;
        if (!ChatUtil.getChatConfig().isEnabled())
            return ChatAuthState.ChatIsNotEnabled;
        if (!ChatPrefs.getInstance().isLogged())
            return ChatAuthState.UserNotLogged;
        // Finds the logged-in user's contact. A missing contact, or one whose feature is not in
        // the allowed list, gives UserLoggedOtherPersonList.
        final SingleContact sc = (SingleContact) ChatUtil.getContacts().get(ChatPrefs.getInstance().getUser());
        if (sc == null || !isAuthenticated(sc.getFeatureName()))
            return ChatAuthState.UserLoggedOtherPersonList;
        return ChatAuthState.Valid;
    }
}
