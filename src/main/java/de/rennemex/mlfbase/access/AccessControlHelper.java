/*
 * Decides whether a requested feature may open, and then opens it. With the OIDC auth provider,
 * getAuthOidcLoginState decides: access is refused, granted, or granted after an OIDC login
 * started from the hosting activity. Otherwise the feature's AccessControl asks for a one-time
 * confirmation or a password, and the accepted values are remembered in App.preferences. Once
 * access is granted, proccessDashboardFeature handles single-item submenus, email, logout and chat
 * authorization before starting the feature's intent. A correct password from a different content
 * group switches the group, clears the cache and reloads the data; this instance then waits on the
 * event bus for AllModuleDataLoaded and reopens the feature stored in featureName and featureType.
 */
package de.rennemex.mlfbase.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.auth_oidc.OidcLoginActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AccessControlIntentCreator;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.LoggingUtils;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.auth_oidc.AuthOidcLoginState;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.AuthOidcConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.List;

public class AccessControlHelper {
    /**
     * Static and bound to the main looper, so the body of dataLoaded runs on the UI thread
     * whatever thread posts the bus event.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by each call of startActivityWithCheckedAccess that finds a known feature, so dataLoaded
     * can reopen the last requested feature after a reload.
     */
    private String featureName;
    private Feature featureType;
    /**
     * Created only by the online branch of loadNewCache and hidden in dataLoaded.
     */
    private ProgressBarWithTextHandler progressTextDialog;
    /**
     * Called with true in the finally block of dataLoaded, so it runs even when reopening the
     * feature throws.
     */
    private ResultHandler<Boolean> dataLoadedCompletionHandler;
    private boolean shouldShowDefaultIfArticleNotFound;
    /**
     * True only between registering on the bus in loadNewCache and handling the first
     * AllModuleDataLoaded, so later or duplicate events are ignored.
     */
    boolean listen;

    /**
     * Central logic for processing a feature
     *
     * @param context     the activity where the click happens
     * @param featureName the called feature name
     * @return the processing status report
     */
    public boolean startActivityWithCheckedAccess(final Context context,
                                                  final String featureName) {
        // A null article number means it is resolved from the module config later, in
        // getArticleNumberFromPEConfig.
        return startActivityWithCheckedAccess(context, featureName, null);
    }

    /**
     * Central logic for processing a feature
     *
     * @param context       the activity where the click happens
     * @param featureName   the called feature name
     * @param articleNumber the called feature articleNumber
     * @return the processing status report
     */
    public boolean startActivityWithCheckedAccess(final Context context,
                                                  final String featureName, final String articleNumber) {
        // Unknown feature names return false before any field is changed or any dialog is shown.
        final Feature feature = PEConfigReader.getFeature(featureName);
        if (feature == null)
            return false;
        this.featureName = featureName;
        featureType = feature;
        AccessControl access = new AccessControl(featureName);
        // Dialogs are only shown for an Activity that is not finishing. Without one, the password
        // and confirmation paths return false instead of prompting.
        boolean showAlertWindow = context instanceof Activity && !((Activity) context).isFinishing();
        // In the OIDC branch the method always returns true, even when access is forbidden or a
        // login is only being started.
        if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            var state = getAuthOidcLoginState(featureName);
            if (state == AuthOidcLoginState.AccessForbidden) {
                if (showAlertWindow) showErrorOidcAuthDialog(context, featureName);
            } else if (state == AuthOidcLoginState.NeedLogin) {
                if (showAlertWindow) {
                    if (context instanceof DashboardActivity) {
                        // From the dashboard, the authentication request is handed to the activity
                        // together with the feature name and article number, so the activity can
                        // continue the flow after login.
                        PeAuthManager.getInstance().authenticate((request, error) -> {
                            ((DashboardActivity) context).doOidcAuthorization(request, featureName, articleNumber);
                        });
                    } else if (context instanceof BaseAppCompatActivity) {
                        // Other base activities launch OidcLoginActivity through their own result
                        // launcher. Any other kind of Activity gets no login and no dialog.
                        checkOidcAccessAndStartActivity((BaseAppCompatActivity) context, feature, featureName, access, articleNumber);
                    }
                }
            } else proccessDashboardFeature(context, feature, featureName, access, articleNumber);
        } else {
            if (access.isAccessEnabled()) {
                if (access.hasPassword()) {
                    // The feature-specific accepted password is tried first. The app-wide key is
                    // used when that one is empty or the module has no password of its own, which
                    // matches how showAccessControlDialog stores it.
                    String password = App.preferences.getString(App.AccessControlAcceptedPassword + featureName, "");
                    if (TextUtils.isEmpty(password) || access.IsModulePasswordEmpty())
                        password = App.preferences.getString(App.AccessControlAcceptedPassword + "App", "");
                    boolean acceptedPassword = false;
                    if (access.hasContentGroups()) {
                        final String group = ContentGroup.getInstance().getGroup("");
                        // With content groups, the stored password must equal the password mapped
                        // to the current group. For example, with groups {A:"x", B:"y"} and
                        // current group A, a stored "x" passes and a stored "y" fails.
                        acceptedPassword = (access.getContentGroups().containsKey(group) && access.getContentGroups().get(group).equals(password));
                    } else
                        acceptedPassword = password.equals(access.getPassword());
                    if (!acceptedPassword) {
                        if (showAlertWindow)
                            showAccessControlDialog(context, feature, featureName, articleNumber, access, true, false);
                        else
                            return false;
                    } else
                        proccessDashboardFeature(context, feature, featureName, access, articleNumber);
                } else if (!App.preferences.getBoolean(App.WasAccessControlAcceptedKey + access.getText(), false))
                    if (showAlertWindow)
                        showAccessControlDialog(context, feature, featureName, articleNumber, access, false, false);
                    else
                        return false;
                else {
                    // Reached when the confirmation was accepted before. The flag is keyed by the
                    // access text, so features with the same text share one acceptance, and a
                    // changed text asks again.
                    proccessDashboardFeature(context, feature, featureName, access, articleNumber);
                }
            } else {
                // Access control is off for this feature, so it opens without any prompt.
                proccessDashboardFeature(context, feature, featureName, access, articleNumber);
            }
        }
        // True means the request was handled or a dialog or login was started, not that the
        // feature actually opened.
        return true;
    }

    /**
     * A login is only started when AppRouter maps the feature to an activity class; otherwise
     * nothing happens. The looked-up class is only checked for null.
     */
    private void checkOidcAccessAndStartActivity(BaseAppCompatActivity activity, Feature feature, String featureName, AccessControl access, String articleNumber) {
        Activity startingActivity = null;
        if (feature == null) return;
        startingActivity = AppRouter.getActivityClassByFeatureKey(feature);
        if (startingActivity == null) return;
        startActivityForOidcLoginResult(activity, feature, featureName, access, articleNumber);
    }

    private void startActivityForOidcLoginResult(BaseAppCompatActivity baseAppCompatActivity, Feature feature, String featureName, AccessControl access, String articleNumber) {
        Intent authIntent = new Intent(App.getInstance(), OidcLoginActivity.class);
        // The callback is registered before the launch. When OidcLoginActivity returns, the state
        // is evaluated again: AccessAllowed opens the feature, and any other state, including a
        // cancelled login, shows the error dialog.
        baseAppCompatActivity.onAuthOidcActivityResult((bundle, error) -> {
            Logger.LogDebug("---------------------------------------- onAuthOidcActivityResult!!");
            AuthOidcLoginState authOidcLoginState = getAuthOidcLoginState(featureName);
            if (authOidcLoginState == AuthOidcLoginState.AccessAllowed)
                proccessDashboardFeature(baseAppCompatActivity, feature, featureName, access, articleNumber);
            else
                showErrorOidcAuthDialog(baseAppCompatActivity, featureName);
        });
        baseAppCompatActivity.authOidcBaseActivityResultLauncher.launch(authIntent);
    }

    /**
     * Runs once access is granted. Order: a single-item submenu shortcut, then Email, then Logout,
     * then a direct open under OIDC, otherwise chat authorization decides.
     */
    private void proccessDashboardFeature(Context context, Feature feature, String featureName, AccessControl access, String articleNumber) {
        if (feature == Feature.SubMenu) {
            List<String> subModuleItems = PEConfigReader.getSubModuleItems(featureName);
            // if the SubMenu has only one item, shows the item directly
            if (subModuleItems.size() == 1) {
                String subModuleFeatureName = subModuleItems.get(0);
                Feature subFeature = PEConfigReader.getFeature(subModuleFeatureName);
                if (subFeature != null) {
                    // A new AccessControl for the sub feature, so the content-group prefix follows
                    // the sub feature's own settings.
                    String articleNum = getArticleNumberFromPEConfig(subFeature, subModuleFeatureName, new AccessControl(subModuleFeatureName),
                        null);
                    // only if there is existing article number we proceed with don't showng the dashboard and display the feature directly
                    if (!TextUtils.isEmpty(articleNum)) {
                        JsonArray cache = CacheUtil.getFeatureOrNull(subFeature, subModuleFeatureName);
                        if (!CollectionUtils.isEmpty(cache) && JsonUtils.findItemByArticleNumber(cache, articleNum) != null) {
                            // recursion
                            startActivityWithCheckedAccess(context, subModuleFeatureName, articleNum);
                            return;
                        }
                    }
                }
            }
        }
        if (feature.equals(Feature.Email)) {
            ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics(), config.getTitle());
            try {
                // Any exception from starting the email intent is printed and swallowed, so the
                // click simply does nothing.
                context.startActivity(AccessControlIntentCreator.createEmailIntent(featureName));
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if (feature.equals(Feature.Logout)) {
            LoggingUtils util = new LoggingUtils();
            // Logout needs an Activity; with any other context this branch does nothing.
            if (context instanceof Activity) {
                util.logout((Activity) context);
            }
        } else if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            // Under OIDC, chat authorization is not checked at all.
            openFeature(context, feature, featureName, access, articleNumber);
        } else {
            ChatAuthentication chatAuthentication = new ChatAuthentication(featureName);
            ChatAuthState state = chatAuthentication.getAuthState();
            if (state == ChatAuthState.Valid)
                openFeature(context, feature, featureName, access, articleNumber);
            else if (state == ChatAuthState.UserNotLogged) {
                String articleNum = getArticleNumberFromPEConfig(feature, featureName,
                    access, articleNumber);
                // After chat login, a Login feature leads to the first Dashboard feature, and any
                // other feature returns to itself with the resolved article number.
                // ChatIsNotEnabled matches no branch, so nothing opens.
                context.startActivity(AccessControlIntentCreator.createChatAuthenticationIntent(context,
                    feature == Feature.Login ? PEConfigReader.getFirstFeatureName(Feature.Dashboard) : featureName, articleNum));
            } else if (state == ChatAuthState.UserLoggedOtherPersonList)
                showErrorAuthDialog(context, featureName);
        }
    }

    private void openFeature(Context context, Feature feature, String featureName,
                             AccessControl access, String articleNumber) {
        String articleNum = getArticleNumberFromPEConfig(feature, featureName,
            access, articleNumber);
        // shouldShowDefaultIfArticleNotFound is passed on exactly as the field holds it.
        context.startActivity(AccessControlIntentCreator.createIntent(feature, featureName, articleNum, shouldShowDefaultIfArticleNotFound));
    }

    private String getArticleNumberFromPEConfig(Feature feature, String featureName, AccessControl access, String articleNumber) {
        String articleNum = articleNumber;
        // An article number given by the caller is used unchanged and gets no prefix. Otherwise
        // Branches reads BranchArticleNumber and every other feature reads DetailsArticleNumber.
        if (TextUtils.isEmpty(articleNum)) {
            articleNum = feature == Feature.Branches ? PEConfigReader.getModuleByString(featureName).getString("BranchArticleNumber")
                : PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber");
            // The content-group prefix is only added to a non-empty configured value. For example,
            // group "g1" and configured "100" give "g1100".
            if (!TextUtils.isEmpty(articleNum) && access.areContentGroupsEnabled())
                articleNum = ContentGroup.getInstance().getGroup(featureName) + articleNum;
        }
        return articleNum;
    }

    /**
     * @param context         the activity where the click happens
     * @param feature         the called feature param
     * @param access          the AccessControl with needed params
     * @param isAccessWithPas whether the module has password
     */
    private void showAccessControlDialog(final Context context, Feature feature, String featureName,
                                         String articleNumber, AccessControl access, boolean isAccessWithPas, boolean isFailedNotificationNeeded) {
        // Without a live Activity the dialog is not shown and the request ends silently.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final EditText input = new EditText(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            // Only password mode adds a text field; confirmation mode shows just the message and
            // the two buttons.
            if (isAccessWithPas) {
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setTextColor(Color.BLACK);
                input.setHint(access.getHint());
                input.requestFocus();
                builder.setView(input);
            }
            final DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (isAccessWithPas) {
                                final String password = input.getText().toString();
                                boolean correctPassword = true;
                                if (access.hasContentGroups()) {
                                    final String group = ContentGroup.getInstance().getGroup("");
                                    // With a current group, only that group's password is
                                    // accepted. With no group set, any group's password is
                                    // accepted, and that group becomes current below.
                                    correctPassword = !TextUtils.isEmpty(group) ?
                                        (access.getContentGroups().containsKey(group) && access.getContentGroups().get(group).equals(password))
                                        : access.getContentGroups().containsValue(password);
                                } else
                                    correctPassword = password.equals(access.getPassword());
                                if (correctPassword) {
                                    GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                        MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);
                                    final SharedPreferences.Editor editor = App.preferences.edit();
                                    // The feature key is always written. When the module has no
                                    // password of its own, the app-wide key is written as well;
                                    // startActivityWithCheckedAccess falls back to that key.
                                    editor.putString(App.AccessControlAcceptedPassword + featureName, password);
                                    if (access.IsModulePasswordEmpty())
                                        editor.putString(App.AccessControlAcceptedPassword + "App", password);
                                    else
                                        editor.putString(App.AccessControlAcceptedPassword + featureName, password);
                                    editor.apply();
                                    if (access.hasContentGroups()) {
                                        // Finds the group that owns the typed password; if none is
                                        // found, the method returns without opening anything.
                                        String key = CollectionUtils.getKeyByValue(access.getContentGroups(), password);
                                        if (key == null) return;
                                        // Switching to a different group clears and reloads all
                                        // data, and the feature opens later from dataLoaded rather
                                        // than now. Staying in the same group opens it at once.
                                        if (!key.equals(ContentGroup.getInstance().getGroup(""))) {
                                            ContentGroup.getInstance().edit().setGroup(key).apply();
                                            updateAllCacheAndPossiblyStartActivity(context);
                                        } else
                                            proccessDashboardFeature(context, feature, featureName, access, articleNumber);
                                    } else {
                                        proccessDashboardFeature(context, feature, featureName, access, articleNumber);
                                    }
                                } else {
                                    GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                        MLFGaIntStrings.MainMenuEvent_AccessControl_Wrong_Password, featureName);
                                    // A wrong password opens the dialog again with the failure
                                    // text. This repeats until the user cancels or enters a
                                    // correct password.
                                    showAccessControlDialog(context, feature, featureName, articleNumber, access, isAccessWithPas, true);
                                }
                            } else {
                                GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                    MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);
                                final SharedPreferences.Editor editor = App.preferences.edit();
                                // Stored under the access text, the same key that
                                // startActivityWithCheckedAccess checks.
                                editor.putBoolean(App.WasAccessControlAcceptedKey + access.getText(), true);
                                editor.apply();
                                proccessDashboardFeature(context, feature, featureName, access, articleNumber);
                            }
                            break;
                        // Cancelling is only tracked for analytics; the feature is not opened.
                        case DialogInterface.BUTTON_NEGATIVE:
                            GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                MLFGaIntStrings.MainMenuEvent_AccessControl_Action_No, featureName);
                            break;
                        default:
                            //nothing
                    }
                }
            };
            if (!TextUtils.isEmpty(access.getTitle()))
                builder.setTitle(access.getTitle());
            // Retries show the failure message instead of the normal access text.
            builder.setMessage(isFailedNotificationNeeded ? access.getFailed() : access.getText())
                .setPositiveButton(access.getPositive(), o)
                .setNegativeButton(access.getNegative(), o)
                .show();
        }
    }

    /**
     * The cache is removed before loadNewCache checks connectivity, so when offline the cache
     * stays cleared and only the no-internet dialog appears.
     */
    public void updateAllCacheAndPossiblyStartActivity(Context context) {
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.sendRegistrationToServer(context);
        CacheUtil.removeCache();
        loadNewCache(context);
    }

    /**
     * @param featureName
     * @return oidc login state
     */
    public static AuthOidcLoginState getAuthOidcLoginState(String featureName) {
        // The order of checks matters. Disabled modules and Chat are forbidden before anything
        // else. Modules without authentication are allowed without a login. The login check comes
        // before the rights check.
        BaseConfig config = new ConfigModuleWrapper(featureName);

        if (!config.isEnabled())
            return AuthOidcLoginState.AccessForbidden;

        if (config.getFeature() == Feature.Chat)
            return AuthOidcLoginState.AccessForbidden;

        if (!config.isAuthenticationEnabled())
            return AuthOidcLoginState.AccessAllowed;

        if (!PeAuthManager.getInstance().isLoggedIn())
            return AuthOidcLoginState.NeedLogin;

        if (!PeAuthManager.getInstance().checkAccessRights(config))
            return AuthOidcLoginState.AccessForbidden;

        return AuthOidcLoginState.AccessAllowed;
    }

    /**
     * Static, so it can be used without an instance. The text comes from the config of the first
     * AuthOidc feature.
     */
    public static void showErrorOidcAuthDialog(final Context context, String featureName) {
        final AppConfig generalConfig = new AppConfig();
        final AuthOidcConfig authOidcConfig = new AuthOidcConfig(PEConfigReader.getFirstFeatureName(Feature.AuthOidc));

        GA.trackEvent(authOidcConfig.getTitleAnalytics(), MLFGaIntStrings.AuthOidcAuthorizingAction,
            MLFGaIntStrings.AuthOidcMissingAuthorizingLabel + featureName);

        AlertDialogHelper.showDialog(context, null, authOidcConfig.getNotAuthorizedText(), generalConfig.getOkButtonText(), null);
    }

    /**
     * Shown when the logged-in chat user belongs to a contact list that is not allowed for this
     * feature.
     */
    private void showErrorAuthDialog(final Context context, String featureName) {
        final AppConfig generalConfig = new AppConfig();
        final ChatConfig config = ChatUtil.getChatConfig();

        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction,
            MLFGaIntStrings.NotAutorizedLabel);

        AlertDialogHelper.showDialog(context, config.getLoginTitle(), config.getNotAuthorizedBody(), generalConfig.getOkButtonText(), null);
    }

    private void loadNewCache(Context context) {
        // Registered only when a reload is started, and unregistered once its
        // AllModuleDataLoaded has been handled.
        if (NetworkStateUtil.isOnline(context)) {
            // Registers on the bus before starting the data worker, so the AllModuleDataLoaded
            // event cannot arrive before this instance listens.
            BusProvider.getInstance().register(this);
            listen = true;
            AppConfig config = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(context, config.getDataUpdatingBody());
            progressTextDialog.show();
            ServiceWorkerUtils.startPeDataServiceWorker();
        } else {
            AppConfig config = new AppConfig();
            // When offline, no reload starts and nothing registers on the bus, so dataLoaded is
            // never triggered.
            AlertDialogHelper.showDialog(context, null, config.getNoInternetBody(), config.getOkButtonText(), null);
        }
    }

    /**
     * @param noData
     *     event handler when data loading ended
     */
    @Subscribe
    public void dataLoaded(AllModuleDataLoaded noData) {
        handler.post(() -> {
            // Checked on the main thread, so only the first event handled after a reload does any
            // work.
            if (listen) {
                listen = false;
                BusProvider.getInstance().unregister(this);
                progressTextDialog.hide();
                try {
                    if (featureType != null && !TextUtils.isEmpty(featureName)) {
                        // The config is re-read and the dashboard reset before reopening, so the
                        // new group's data is used.
                        PEConfigReader.instance.reinit();
                        DashboardFragment.reset();
                        AccessControl access = new AccessControl(featureName);
                        // Uses the application context and a null article number, so the article
                        // is resolved again from the reloaded config with the new group prefix.
                        proccessDashboardFeature(App.getInstance(), featureType, featureName, access, null);
                    }
                } catch (Exception e) {
                    Logger.LogDebug(e.getLocalizedMessage());
                } finally {
                    // Always reports true, even when reopening failed and the error was only
                    // logged.
                    if (dataLoadedCompletionHandler != null) dataLoadedCompletionHandler.onComplete(true, null);
                }
            }
        });
    }

    /**
     * The handler is stored for the next reload handled by dataLoaded.
     */
    public void setOnDataLoadedListener(ResultHandler<Boolean> completionHandler) {
        dataLoadedCompletionHandler = completionHandler;
    }
}
