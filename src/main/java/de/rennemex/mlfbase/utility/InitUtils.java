/*
 * Runs the post-start setup. CacheUtil is always told that all modules have loaded. Only when the
 * device is online does it refresh dashboard and menu config, start the chat and survey services,
 * refresh chat contacts, and align authentication with the configured provider. The chat contacts
 * helper is created once per InitUtils and reused on each call.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatServiceUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.AskTheExpertConfig;
import de.rennemex.mlfbase.utility.config.AskTheExpertDashboardConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.config.SlideInMenuConfig;

public class InitUtils {

    private ChatServiceUtils chatContactsServiceUtils;

    public InitUtils() {
        chatContactsServiceUtils = new ChatServiceUtils();
    }

    public void initAfterAppStart() {
        CacheUtil.onAllModulesLoadedComplete();
        // When offline, every refresh is skipped; only the CacheUtil call above has run.
        if (NetworkStateUtil.isOnline(App.getInstance().getApplicationContext())) {
            DashboardConfig.refresh();
            SlideInMenuConfig.refresh();
            refreshChatService();
            refreshSurveyService();
            chatContactsServiceUtils.refreshContacts();
            refreshAuth();
        }
    }

    private void refreshChatService() {
        ChatConfig config = new ChatConfig();
        // The chat service starts only when the chat config is enabled, using that config's app
        // key and URL.
        if (config.isEnabled()) {
            App.getInstance().initChatService(config.getChatServiceAppKey(), config.getChatServiceUrl());
        }
    }

    private void refreshSurveyService() {
        // AskTheExpert takes precedence. The AskTheExpertDashboard config is used only when no
        // AskTheExpert instance exists, and with neither the survey service is not started.
        String instance = PEConfigReader.getFirstFeatureName(Feature.AskTheExpert);
        if (!TextUtils.isEmpty(instance)) {
            AskTheExpertConfig surveyConfig = new AskTheExpertConfig(instance);
            App.getInstance().initSurveyService(surveyConfig.getSurveyServiceAppKey(), surveyConfig.getSurveyServiceUrl());
        } else {
            instance = PEConfigReader.getFirstFeatureName(Feature.AskTheExpertDashboard);
            if (!TextUtils.isEmpty(instance)) {
                AskTheExpertDashboardConfig surveyConfig = new AskTheExpertDashboardConfig(instance);
                App.getInstance().initSurveyService(surveyConfig.getSurveyServiceAppKey(), surveyConfig.getSurveyServiceUrl());
            }
        }
    }


    // ----- AUTH-CONNECTOR -----


    private void refreshAuth() {
        AppConfig appConfig = new AppConfig();
        // An OIDC provider initialises PeAuthManager. Any other provider ends an existing OIDC
        // session.
        if (appConfig.isAuthProviderOidc()) {
            refreshIfAuthOidc();
        } else {
            refreshIfAuthLegacy();
        }
    }

    private void refreshIfAuthOidc() {
        PeAuthManager.getInstance().init();
    }

    private void refreshIfAuthLegacy() {
        if (PeAuthManager.getInstance().isLoggedIn()) {
            // The logout result is only written to the debug log; success and failure are handled
            // the same way.
            PeAuthManager.getInstance().logout((success, ex) -> Logger.LogDebug("oidc logout"));
        }
    }
}
