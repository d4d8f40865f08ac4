/*
 * Drives the user logout flow from an activity. logout picks an OIDC or a chat-based path, each
 * path asks for confirmation in a dialog, and a YES answer runs reset, which clears access
 * settings, cache and the content group and then reloads server data. Loading shows a progress
 * dialog, registers this object on the event bus and starts a background worker. dataLoaded then
 * runs on the main thread, unregisters, refreshes dashboard state and may send a chat contact
 * dismiss request. logout sets the activity, config and feature name that the later dialog steps
 * read, so it must run first.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.access.AccessControl;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.SettingsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class LoggingUtils {
    //region Variables
    private AppConfig appConfig;
    /**
     * Set by logout and used by the dialogs and by the casts to DashboardActivity in the success
     * callbacks.
     */
    private Activity activity;
    //region Progress bar variables
    private ProgressBarWithTextHandler progressTextDialog;
    /**
     * Bound to the main looper, so callbacks from the logout call and from the event bus do their
     * UI work on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    //endregion
    private boolean listen;
    /**
     * Used by logoutChat only, to group the logout analytics event under the dashboard feature.
     */
    private String featureName;
    //endregion

    public void logout(Activity activity) {
        this.activity = activity;
        // With kiosk mode active this becomes "KioskDashboard", because addKioskPrefix formats
        // "Kiosk%s"; otherwise it is plain "Dashboard".
        featureName = App.getInstance().kioskModeActive ? PEConfigReader.addKioskPrefix(Feature.Dashboard.name()) : Feature.Dashboard.name();
        this.appConfig = new AppConfig();
        // An OIDC provider takes the OIDC path; any other provider goes through the chat logout,
        // whose reset also handles content-group-only setups.
        if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            logoutAuthOidc();
        } else {
            logoutChat();
        }
    }

    //region Logout
    /**
     * Handle logout button click
     */
    public void logoutChat() {
        // get chat module configuration
        ChatConfig cc = ChatUtil.getChatConfig();
        //logout if chat service is enabled
        if (cc.isEnabled()) {
            // Runs only after the user answers; any answer other than YES leaves all state
            // untouched.
            DialogResultListener listener = result -> {
                if (result == DialogResult.YES) {
                    GA.trackEvent(ContentGroupUtil.formatWithContentGroup(cc.getTitleAnalytics(),featureName), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatExplationLabel);
                    reset();
                }
            };
            AlertDialogHelper.showDialog(activity, false, listener, cc.getDismissTitle(), cc.getDismissBody(), cc.getContinueButton(), appConfig.getCancelButtonText());
        } else {
            // With chat disabled no confirmation is asked and reset runs at once.
            reset();
        }
    }


    public void logoutAuthOidc(){
        SettingsConfig settingsConfig = BaseConfig.createSettingsConfig();
        AppConfig ac = new AppConfig();
        // Nothing happens unless the provider is OIDC and a user is logged in, so calling this
        // while logged out shows no dialog.
        if (PeAuthManager.getInstance().isAuthProviderOidc() && PeAuthManager.getInstance().isLoggedIn()) {  // oidc
            DialogResultListener mDialogResultListener = result -> {
                if (result == DialogResult.YES) {
                    GA.trackEvent(settingsConfig.getTitleAnalytics(), MLFGaIntStrings.SettingLogOutAction, MLFGaIntStrings.SettingExplanationLabel);
                    reset();
                }
            };
            AlertDialogHelper.showDialog(activity, false, mDialogResultListener, settingsConfig.getLogoutTitle(), settingsConfig.getLogoutBody(), ac.getContinueButtonText(), ac.getCancelButtonText());
        }
    }

    /**
     * Delete current user PE cache
     */
    private void reset() {
        if (PeAuthManager.getInstance().isAuthProviderOidc()) { // oidc
            // The cleanup is posted to the main handler, so it and the dialogs it opens run on the
            // main thread. It runs whether or not logout reported an error ex, which is only
            // logged.
            PeAuthManager.getInstance().logout((accessToken, ex) -> handler.post(() -> {
                Logger.LogDebug("Setting: Logout " + (ex != null ? ex.getLocalizedMessage() : ""));
                AccessControl.removeAcceptedSettings();
                CacheUtil.removeCache();
                // Clearing the group here means a later reset with a non-OIDC provider takes the
                // legacy branch below.
                ContentGroup.getInstance().edit()
                        .setGroup("")
                        .apply();
                loadNewCache(activity);
                // Runs right after the data reload has been started, not after that reload
                // completes.
                new ServiceUtils().sendRegistrationToServer(App.getInstance());
            }));
            // The return keeps the OIDC path from also running the content-group checks below.
            return;
        }
        // With no content group set, only a logged-in chat user with chat enabled needs a
        // server-side dismiss; otherwise reset does nothing.
        if (TextUtils.isEmpty(ContentGroup.getInstance().getGroup(""))) { // legacy
            if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled()) {
                // chat enabled and logged in so fire contact dismiss request
                dismissContact();
            }
        } else { // contentGroup is not null or blank and no oidc login
            // contentGroup exists, no authentication assumed and we must reset ContentGroup
            AccessControl.removeAcceptedSettings();
            CacheUtil.removeCache();
            ContentGroup.getInstance().edit()
                    .setGroup("")
                    .apply();
            loadNewCache(activity);
            new ServiceUtils().sendRegistrationToServer(App.getInstance());
        }
    }
    private void dismissContact() {
        ChatConfig chatConfig = ChatUtil.getChatConfig();
        ChatUtil cu = new ChatUtil();
        // The progress dialog stays up until the dismiss call answers or fails, and it is hidden
        // in every branch, including an exception while building the request.
        progressTextDialog = new ProgressBarWithTextHandler(
                activity,
                chatConfig.getLoggingOutMessage());
        progressTextDialog.show();

        try {
            ContactService contactService =
                    App.getInstance().getChatRetrofit().create(ContactService.class);

            // The body identifies the device and the chat session by the API key, the stored chat
            // user, the device unique ID and the chat token.
            Call<ResponseBody> call = contactService.dismiss(new ContactBody(
                    App.getInstance().APIKey,
                    ChatPrefs.getInstance().getUser(),
                    App.getInstance().UniqueID,
                    ChatPrefs.getInstance().getToken()));

            // enqueue returns at once, and the callbacks below run later, so all follow-up UI work
            // happens inside them.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    progressTextDialog.hide();
                    // Any code that ChatHttpStatusCode does not accept as success is handled
                    // exactly like a network failure.
                    if (ChatHttpStatusCode.isSuccess(response.code())) {
                        // Reset chat data on logout
                        ChatPrefs.getInstance().edit()
                                .logOut()
                                .setMessageId(0)
                                .setModifiedDate(0L)
                                .apply();
                        // Local chat data is cleared only after the server confirmed the dismiss.
                        // The config reader and dashboard are then rebuilt, because module
                        // visibility depends on the chat login state.
                        cu.removeAllCache();
                        PEConfigReader.getInstance(true).reinit();
                        // All fragment instances should be reseted
                        DashboardFragment.reset();
                        GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatSuccessLabel);
                        DialogResultListener mDialogResultListener = result -> {
                            if (result == DialogResult.YES) {
                                ((DashboardActivity) activity).refreshFragments();
                            }
                        };
                        // Only a YES answer refreshes the dashboard fragments, and that requires
                        // activity to be a DashboardActivity.
                        AlertDialogHelper.showDialog(activity, false, mDialogResultListener,
                                chatConfig.getDismissTitle(),
                                chatConfig.getDismissSuccessBody(),
                                appConfig.getOkButtonText(), "");
                    } else {
                        dismissFailed(chatConfig);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressTextDialog.hide();
                    // Notify the user that the request has failed
                    dismissFailed(chatConfig);
                }
            });
        } catch (Exception e) {
            // Covers errors thrown while creating the service or the request; in that case the
            // user gets no error dialog, only a log entry.
            progressTextDialog.hide();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Shared failure path for non-success responses and transport failures. It logs an error
     * analytics event and shows an informational dialog with no listener.
     */
    private void dismissFailed(ChatConfig cc) {
        GA.trackEvent(ContentGroupUtil.formatWithContentGroup(cc.getTitleAnalytics(),""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatErrorLabel);
        AlertDialogHelper.showDialog(activity, false, null,
                cc.getDismissTitle(),
                cc.getDismissErrorBody(), appConfig.getOkButtonText(), "");
    }

    /**
     * Loads new data from PE server
     */
    public void loadNewCache(Context context) {
        // When offline, no reload starts and no bus registration happens, so dataLoaded will not
        // react; the user only sees the no-internet dialog.
        if (NetworkStateUtil.isOnline(context)) {
            listen = true;
            // Registering before the worker starts keeps the AllModuleDataLoaded event from
            // arriving while this object is not yet listening.
            BusProvider.getInstance().register(this);
            AppConfig appConfig = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(
                    context,
                    appConfig.getDataUpdatingBody());
            progressTextDialog.show();
            ServiceWorkerUtils.startPeDataServiceWorker();
        } else {
            AppConfig appConfig = new AppConfig();
            AlertDialogHelper.showDialog(context, false, null, null, appConfig.getNoInternetBody(), appConfig.getOkButtonText(), null);
        }
    }

    /**
     * Function listen to the loaded data. It updates dashboard
     *
     * @param result status of loading
     */
    @Subscribe
    public void dataLoaded(AllModuleDataLoaded result) {
        // Each bus event is handed to the main thread, and the listen check inside the posted task
        // lets only the first event after loadNewCache do any work.
        handler.post(() -> {
            if (listen) {
                listen = false;
                BusProvider.getInstance().unregister(this);
                if (progressTextDialog != null) {
                    progressTextDialog.hide();
                }
                // Banner, config reader and dashboard fragments are re-initialized from the
                // freshly loaded cache, in that order, before any follow-up request or dialog.
                BannerFragment.getInstance().initialize();
                PEConfigReader.getInstance(true).reinit();
                DashboardFragment.reset();
                if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled()) {
                    // chat enabled and logged in so fire contact dismiss request
                    dismissContact();
                }
                // The OIDC success dialog appears only when the provider is OIDC and the user is
                // now logged out, which is the state after the OIDC reset path.
                if (PeAuthManager.getInstance().isAuthProviderOidc() && !PeAuthManager.getInstance().isLoggedIn()) {
                    SettingsConfig settingsConfig = BaseConfig.createSettingsConfig();
                    DialogResultListener mDialogResultListener = result1 -> {
                        if (result1 == DialogResult.YES) {
                            ((DashboardActivity) activity).refreshFragments();
                        }
                    };
                    AlertDialogHelper.showDialog(activity, mDialogResultListener, settingsConfig.getLogoutTitle(), settingsConfig.getLogoutSuccessBody(), appConfig.getOkButtonText(), null);
                    GA.trackEvent(ContentGroupUtil.formatWithContentGroup(settingsConfig.getTitleAnalytics(),""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.SuccessfulLabel);
                }
            }
        });
    }
    //endregion
}
