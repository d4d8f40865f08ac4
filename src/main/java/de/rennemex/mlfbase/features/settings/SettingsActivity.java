/*
 * Runs the settings screen. On each start it shows a SettingsFragment, in an advanced variant when
 * launched with the "advancedsettings" extra, and five quick taps on a menu item open a PIN
 * screen. It also clears the server and local caches, and runs logout. Logout picks the OIDC or
 * the chat path, confirms through a dialog and then calls reset. reset clears the accepted
 * settings, the cache and the content group, and starts a data reload through loadNewCache. The
 * listen flag links loadNewCache to dataLoaded. dataLoaded then reloads config and dashboard, may
 * dismiss the chat contact and disables the logout button. progressTextDialog is shared by
 * loadNewCache, dismissContact and the callbacks that hide it.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControl;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.service.PeCacheService;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.SettingsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;

public class SettingsActivity extends BaseAppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    //region START / STOP UND ONRESUME

    private String featureName;
    /**
     * Key under which disableLogoutButton looks up the logout preference in the displayed
     * fragment.
     */
    public static final  String      LOGOUT_BUTTON_KEY_NAME = "LOGOUT_BUTTON_KEY";
    /**
     * When the launching intent's ARTICLENUMBER extra equals this value, onCreate sets
     * proccessLogout so logout runs on the next onResume.
     */
    public static final String LOGOUT_ARTICLE = "LogoutArticle";
    private ConfigModuleWrapper configWrapper;
    private AppConfig appConfig;
    /**
     * Replaced by each call to loadNewCache or dismissContact, so only the most recent progress
     * dialog is hidden by the later callbacks.
     */
    private ProgressBarWithTextHandler progressTextDialog;
    /**
     * Set only by loadNewCache when online and cleared by dataLoaded, so only the first
     * AllModuleDataLoaded event after a reload triggers the follow-up work. Events at any other
     * time are ignored.
     */
    private boolean listen;


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.featureName = Feature.Settings.name();
        // The title comes from the Settings config module, looked up by the enum name.
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        this.appConfig = new AppConfig();

        this.configWrapper = new ConfigModuleWrapper(this.featureName);


        // Logout is not started here but deferred to onResume, after onStart has committed the
        // settings fragment that disableLogoutButton later reads.
        String articleNumber = getIntent().getStringExtra("ARTICLENUMBER");
        this.proccessLogout =  articleNumber != null && articleNumber.equals(LOGOUT_ARTICLE);


        // The extra is read only when present, so without it the field keeps its default of false.
        if (getIntent().hasExtra("advancedsettings")) {
            inAdvancedMode = getIntent().getBooleanExtra("advancedsettings", inAdvancedMode);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The suffix is appended only to the second trackView argument, so advanced mode is
        // tracked separately while the first argument and the title stay the same.
        String analyticsTitle = inAdvancedMode ? MLFGaIntStrings.SettingsAdvancedModeSuffix : "";
        GA.trackView(this.configWrapper.getTitleAnalytics(), this.configWrapper.getTitleAnalytics() + analyticsTitle, this.configWrapper.getTitle()); //Analytics

        final Bundle args = new Bundle(2);
        args.putBoolean("advanced", inAdvancedMode);

        // A new fragment is built on every onStart and replaces the previous content, so returning
        // to the activity rebuilds the preference screen with the current mode.
        final SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(args);

        // display the fragment as the main content
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared before logout runs, so later resumes, for example after a dialog or
        // the PIN screen, do not start another logout.
        if (this.proccessLogout) {
            this.proccessLogout = false;
            logout();
        }
    }

    //endregion

    //region KONFIGURATION FÜR OPTIONS-MENU

    private boolean inAdvancedMode = false;

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        DrawableUtil.setMenuItemsColor(menu);
        // Returning false hides the menu. It shows only outside advanced mode and only when at
        // least one of the three visibility flags is set.
        return !inAdvancedMode && (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible") || PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible") || PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible"));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Tap counter for the advanced-settings item. Example: the first tap sets count 1 and records
     * the timestamp, and taps 2 to 4 do nothing. Tap 5 opens the PIN screen if it comes within
     * 3000 ms of the first tap. Otherwise the count drops to 1 and the timestamp to 0, so the next
     * tap starts a new window at count 2.
     */
    private int advancedSettingsClickCount = 0;
    private long advancedSettingsClickLastTimestamp = 0;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();

        if (id == R.id.action_advancedsettings)
        {
            advancedSettingsClickCount++;

            // A zero timestamp means no window is open, so this tap becomes its start.
            if (advancedSettingsClickLastTimestamp == 0)
            {
                advancedSettingsClickLastTimestamp = System.currentTimeMillis();
            } else if (advancedSettingsClickCount >= 5)
            {
                // five taps within three seconds open the PIN screen for the advanced settings
                if (System.currentTimeMillis() - advancedSettingsClickLastTimestamp <= 3000)
                {
                    final Intent pin = new Intent(this, PinActivity.class);
                    // The counters are not reset after a successful open, so a sixth tap inside
                    // the same three-second window opens the PIN screen again.
                    pin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pin.putExtra("CALLER_FEATURENAME", featureName);
                    startActivity(pin);

                    return true;
                } else
                {
                    // The window expired. The count is set to 1 rather than 0 and the timestamp
                    // cleared, so the following tap restarts the window.
                    advancedSettingsClickCount = 1;
                    advancedSettingsClickLastTimestamp = 0;
                }
            }
        }

        // Other items, and advanced taps that do not open the PIN screen, fall through to the base
        // handling.
        return super.onOptionsItemSelected(item);
    }

    //endregion


    //region SHARED-PREFERENCE-CALLBACK

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {

    }

    //endregion


    //region AzureCache

    public void resetAzureCache()
    {
        // Each of the three server refreshes is gated by its own config flag, and their callbacks
        // only log.
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateConfigCacheEnabled"))
        {
            PeCacheService.updateConfig(App.getInstance().APIKey, object ->
                    Logger.Log("Refresh CacheService Config"));
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateArticleCacheEnabled"))
        {
            PeCacheService.updateArticles(App.getInstance().APIKey, object ->
                    Logger.Log("Refresh CacheService Articles"));
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateImageCacheEnabled"))
        {
            PeCacheService.updateImages(App.getInstance().APIKey, object ->
                            Logger.Log("Refresh CacheService Images"));
        }

        // The confirmation is posted 500 ms later on the calling thread's looper, whichever flags
        // were set. It does not wait for the refresh callbacks.
        new Handler().postDelayed(() ->
        {
            AlertDialogHelper.showDialog(this, false, null, null, "Server-Cache wird aktualisiert", "OK", null);
        }, 500);
    }

    //endregion


    //region LocalCache

    public void clearLocalCache()
    {
        // Like resetAzureCache, each local cache is cleared only when its own config flag is set.
        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearImageCacheEnabled"))
        {
            new ImageCacheUtils().removeAllImages();
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearArticleCacheEnabled"))
        {
            // Loads every cached article row and deletes them in one transaction.
            // CollectionUtils.isEmpty also treats null as empty, so the delete is skipped for null
            // or empty results.
            final List<CacheModel> articles =
                    App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();

            if (!CollectionUtils.isEmpty(articles))
            {
                App.getInstance().getDaoSession().getCacheModelDao().deleteInTx(articles);
            }
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearConfigCacheEnabled"))
        {
        }

        // The configured message is shown whichever clear flags were set.
        AlertDialogHelper.showDialog(this, false, null, null, PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearMessage"), "OK", null);
    }

    //endregion

    //region Logout

    private boolean proccessLogout = false;

    private void logout()
    {
        // OIDC logins use the settings logout dialog; every other setup goes through the chat
        // logout path.
        if (PeAuthManager.getInstance().isAuthProviderOidc())
        {
            logoutAuthOidc();
        }
        else
        {
            logoutChat();
        }
    }


    public void logoutChat()
    {
        final ChatConfig chatConfig = ChatUtil.getChatConfig();
        // With chat enabled, reset runs only after the user confirms with YES. With chat disabled,
        // reset runs at once without a dialog.
        if (chatConfig.isEnabled())
        {
            AlertDialogHelper.showDialog(this, false, result -> {
                if (result == DialogResult.YES)
                {
                    GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), featureName), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatExplationLabel);

                    reset();
                }
            }, chatConfig.getDismissTitle(), chatConfig.getDismissBody(), chatConfig.getContinueButton(), appConfig.getCancelButtonText());
        }
        else
        {
            reset();
        }
    }

    public void logoutAuthOidc()
    {
        final SettingsConfig settingsConfig = BaseConfig.createSettingsConfig();
        AppConfig appConfig1 = new AppConfig();
        // The confirmation is shown only while the OIDC user is logged in; otherwise the call does
        // nothing.
        if (PeAuthManager.getInstance().isAuthProviderOidc() && PeAuthManager.getInstance().isLoggedIn())
        {
            AlertDialogHelper.showDialog(this, false, buttonClicked -> {
                if (buttonClicked == DialogResult.YES)
                {
                    GA.trackEvent(settingsConfig.getTitleAnalytics(), MLFGaIntStrings.SettingLogOutAction, MLFGaIntStrings.SettingExplanationLabel);
                    reset();
                }
            }, settingsConfig.getLogoutTitle(), settingsConfig.getLogoutBody(), appConfig1.getContinueButtonText(), appConfig1.getCancelButtonText());
        }
    }

    private void reset()
    {
        if (PeAuthManager.getInstance().isAuthProviderOidc())
        {
            // The provider logout callback switches to the UI thread and clears local state even
            // when an exception is reported. The exception text is only logged.
            PeAuthManager.getInstance().logout((response, exception) -> runOnUiThread(() -> {

                Logger.LogDebug("Setting: Logout " + (exception != null ? exception.getLocalizedMessage() : ""));

                AccessControl.removeAcceptedSettings();

                CacheUtil.removeCache();
                // An empty content group marks the logged-out state, which the non-OIDC branch
                // below checks on later calls.
                ContentGroup.getInstance().edit().setGroup("").apply();
                // loadNewCache sets listen, so the reload's completion event reaches dataLoaded,
                // which finishes the logout.
                loadNewCache(SettingsActivity.this);

                new ServiceUtils().sendRegistrationToServer(SettingsActivity.this);
            }));
        }
        else
        {
            // With no content group there is nothing to clear locally. The only remaining step is
            // dismissing a logged-in chat contact when chat is enabled.
            if (TextUtils.isEmpty(ContentGroup.getInstance().getGroup("")))
            {
                if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled())
                {
                    dismissContact();
                }
            }
            else
            {
                AccessControl.removeAcceptedSettings();

                CacheUtil.removeCache();
                ContentGroup.getInstance().edit().setGroup("").apply();
                loadNewCache(this);

                new ServiceUtils().sendRegistrationToServer(this);
            }
        }
    }

    private void dismissContact()
    {
        final ChatConfig chatConfig = ChatUtil.getChatConfig();
        final ChatUtil chatUtil = new ChatUtil();
        // The progress dialog shown here is hidden on every exit: a response, a transport failure,
        // or an exception thrown while building or enqueuing the call.
        progressTextDialog = new ProgressBarWithTextHandler(this, chatConfig.getLoggingOutMessage());
        progressTextDialog.show();
        try
        {
            App.getInstance()
                .getChatRetrofit()
                .create(ContactService.class)
                .dismiss(new ContactBody(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), App.getInstance().UniqueID, ChatPrefs.getInstance().getToken()))
                .enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(final Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response)
                    {
                        progressTextDialog.hide();

                        // Only a success status clears the chat session. It resets message id and
                        // modified date, drops the chat cache, rebuilds config and dashboard, and
                        // disables the logout button.
                        if (ChatHttpStatusCode.isSuccess(response.code()))
                        {
                            ChatPrefs.getInstance().edit().logOut().setMessageId(0).setModifiedDate(0L).apply();
                            chatUtil.removeAllCache();
                            PEConfigReader.getInstance(true);
                            PEConfigReader.instance.reinit();
                            DashboardFragment.reset();
                            disableLogoutButton();
                            GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatSuccessLabel);

                            AlertDialogHelper.showDialog(SettingsActivity.this, false, null, chatConfig.getDismissTitle(), chatConfig.getDismissSuccessBody(), appConfig.getOkButtonText(), "");
                        }
                        else
                        {
                            // A non-success status is reported the same way as a transport
                            // failure.
                            dismissFailed(chatConfig);
                        }
                    }

                    @Override
                    public void onFailure(final Call<ResponseBody> call, final Throwable t)
                    {
                        progressTextDialog.hide();

                        dismissFailed(chatConfig);
                    }
                });
        }
        catch (Exception e)
        {
            // A synchronous exception only hides the dialog and logs; the user sees no error
            // dialog in this case.
            progressTextDialog.hide();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Shared error path for dismissContact: records the error event and shows the configured error
     * body with a single OK button.
     */
    private void dismissFailed(ChatConfig chatConfig)
    {
        GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatErrorLabel);

        AlertDialogHelper.showDialog(this, false, null, chatConfig.getDismissTitle(), chatConfig.getDismissErrorBody(), appConfig.getOkButtonText(), "");
    }

    public void loadNewCache(final Context context)
    {
        // When offline, listen stays unset and only a notice is shown, so a later
        // AllModuleDataLoaded event is ignored here.
        if (NetworkStateUtil.isOnline(context))
        {
            listen = true;
            AppConfig appConfig = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(context, appConfig.getDataUpdatingBody());
            progressTextDialog.show();

            // The reload runs in the background; dataLoaded handles the AllModuleDataLoaded event
            // while listen is set.
            ServiceWorkerUtils.startPeDataServiceWorker();
        }
        else
        {
            final AppConfig appConfig = new AppConfig();
            AlertDialogHelper.showDialog(context, false, null, null, appConfig.getNoInternetBody(), appConfig.getOkButtonText(), null);
        }
    }

    @Subscribe
    public void dataLoaded(final AllModuleDataLoaded allModuleDataLoaded)
    {
        // Otto delivers events on the posting thread, so all dialog and view work is moved to the
        // UI thread.
        runOnUiThread(() -> {
                if (listen)
                {
                    listen = false;
                    // progressTextDialog may still be null if the event is handled before any
                    // dialog was created.
                    if (!(progressTextDialog == null))
                    {
                        progressTextDialog.hide();
                    }
                    BannerFragment.getInstance().initialize();
                    PEConfigReader.getInstance(true);
                    PEConfigReader.instance.reinit();
                    DashboardFragment.reset();
                    // A logged-in chat contact is dismissed next, and dismissContact disables the
                    // logout button itself on success. Otherwise the button is disabled unless an
                    // OIDC user is still logged in.
                    if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled())
                    {
                        dismissContact();
                    }
                    else
                    {
                        if (!PeAuthManager.getInstance().isAuthProviderOidc() || !PeAuthManager.getInstance().isLoggedIn())
                        {
                            disableLogoutButton();
                        }
                    }

                    // After an OIDC logout, the success dialog and event are shown only once the
                    // provider no longer reports a logged-in user.
                    if (PeAuthManager.getInstance().isAuthProviderOidc() && !PeAuthManager.getInstance().isLoggedIn())
                    {
                        final SettingsConfig settingsConfig = BaseConfig.createSettingsConfig();
                        AlertDialogHelper.showDialog(SettingsActivity.this, settingsConfig.getLogoutTitle(), settingsConfig.getLogoutSuccessBody(), appConfig.getOkButtonText(), null);
                        GA.trackEvent(ContentGroupUtil.formatWithContentGroup(settingsConfig.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.SuccessfulLabel);
                    }
                }
        });
    }

    private void disableLogoutButton()
    {
        // Expects the first attached fragment to be the PreferenceFragmentCompat placed in
        // onStart; any other first fragment makes this cast throw.
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) getSupportFragmentManager().getFragments().get(0);
        final Preference logoutButton = fragment.findPreference(LOGOUT_BUTTON_KEY_NAME);
        // Only a ButtonPreference exposes a button to disable; any other preference under the key
        // is left as is.
        if (logoutButton != null && logoutButton instanceof ButtonPreference)
        {
            ((ButtonPreference) logoutButton).getButton().setEnabled(false);
        }
    }
    //endregion
}
