/*
 * Shows the main screen and opens modules, either from the banner or from a push handed over in
 * the start intent. onCreate sets the title from DashboardConfig and starts analytics. On first
 * creation only, it resets and places the tile and banner fragments. Bus events re-initialize the
 * banner on the UI thread. doOidcAuthorization stores the pending module, and the launcher's
 * callback uses it once the login completes: it finishes the authorization through PeAuthManager,
 * reloads all caches, rebuilds the fragments and opens that module.
 */
package de.rennemex.mlfbase.features.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.otto.Subscribe;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;

/**
 * The main screen: pages of tiles, one per first-level module, and the banner, which is filled
 * from the cached banner articles and again whenever they are loaded. A push that the splash hands
 * on (SHOW_DIALOG with CALLER_FEATURENAME and ARTICLENUMBER) opens its module.
 */
public class DashboardActivity extends BaseAppCompatActivity {

    /**
     * Written by doOidcAuthorization and read after the login finishes; only the values from the
     * latest call are kept.
     */
    private String pendingFeatureName;
    private String pendingArticleNumber;
    /**
     * Only one service exists at a time; the previous one is disposed before a new one is made,
     * and again in onDestroy.
     */
    private AuthorizationService authorizationService;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> oidcAuthorizationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled login or a missing result intent ends here, so the pending module is
                // not opened.
                if (result.getResultCode() != RESULT_OK || result.getData() == null) {
                    return;
                }
                AuthorizationResponse response = AuthorizationResponse.fromIntent(result.getData());
                AuthorizationException exception = AuthorizationException.fromIntent(result.getData());
                // When the result intent carries an authorization error, the flow stops silently.
                if (exception != null) {
                    return;
                }
                PeAuthManager.getInstance().onAuthorizationCompleted(response, null, (accessToken, ex) -> {
                    // When PeAuthManager reports a failure, no cache reload and no module opening
                    // happen.
                    if (ex != null) {
                        return;
                    }
                    AccessControlHelper helper = new AccessControlHelper();
                    // The loaded and error flags are ignored. The work moves to the UI thread
                    // because fragment transactions must run there, and the fragments are rebuilt
                    // before the pending module is opened.
                    helper.setOnDataLoadedListener((loaded, error) -> runOnUiThread(() -> {
                        refreshFragments();
                        displayMainMenuFeature(pendingFeatureName, pendingArticleNumber);
                    }));
                    helper.updateAllCacheAndPossiblyStartActivity(this);
                });
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setBackgroundColor();
        startAnalytics();
        DashboardConfig.refresh();
        // Without a config or with an empty title text, the activity keeps its default title.
        if (DashboardConfig.exists() && !TextUtils.isEmpty(DashboardConfig.getTitleText())) {
            setTitle(DashboardConfig.getTitleText());
        }
        // On recreation the fragment manager restores the fragments itself, and the SHOW_DIALOG
        // extra is skipped, so a rotation does not open the module again.
        if (savedInstanceState == null) {
            DashboardFragment.reset();
            BannerFragment.reset();
            showFragments();
            if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {
                displayMainMenuFeature(getIntent().getStringExtra("CALLER_FEATURENAME"), getIntent().getStringExtra("ARTICLENUMBER"));
            }
        }
    }

    /**
     * Analytics runs when its module is enabled and the user's switch is on; until the user
     * changes it, the switch holds the Settings module's default.
     */
    private void startAnalytics() {
        ConfigModule analytics = PEConfigReader.getModule(Feature.GoogleAnalytics);
        ConfigModule settings = PEConfigReader.getModule(Feature.Settings);
        // Example: with no stored preference and no Settings module, the switch is false, so
        // analytics stays off even when its module is enabled.
        boolean userSwitch = App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey,
                settings != null && settings.getBool("AnalyticsDefaultValue"));
        if (analytics != null && analytics.getBool("Enabled") && userSwitch) {
            GA.initialize();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DashboardConfig.exists()) {
            // The analytics title is passed for both of the first two parameters.
            GA.trackView(DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleText());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is refilled on every resume, not only when data load events arrive.
        BannerFragment.getInstance().initialize();
        // marks the tiles of modules with an unread push
        sendBroadcast(new Intent(PushBroadcastReceiver.ACTION_UPDATEDASHBOARD).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
    }

    private void showFragments() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboard_container, DashboardFragment.getInstance())
                .replace(R.id.banner_container, BannerFragment.getInstance())
                .commit();
    }

    /**
     * The banner articles were loaded again.
     */
    @Subscribe
    public void moduleDataLoaded(ModuleDataLoadEvent event) {
        // Bus posts may come from any thread. A null model from a failed load is ignored, as are
        // categories other than AppBanner.
        if (event.model != null && "AppBanner".equals(event.model.getCategory())) {
            runOnUiThread(() -> BannerFragment.getInstance().initialize());
        }
    }

    @Subscribe
    public void allModuleDataLoaded(AllModuleDataLoaded event) {
        runOnUiThread(() -> BannerFragment.getInstance().initialize());
    }

    /**
     * Opens a module (from the banner or a push) through the access checks.
     */
    public void displayMainMenuFeature(String featureName, String articleNumber) {
        // A missing CALLER_FEATURENAME extra arrives here as null and does nothing.
        if (TextUtils.isEmpty(featureName)) {
            return;
        }
        new AccessControlHelper().startActivityWithCheckedAccess(this, featureName, articleNumber);
    }

    /**
     * Sends the user to the identity provider; after the login the data are loaded again and the
     * module opens.
     */
    public void doOidcAuthorization(AuthorizationRequest request, String featureName, String articleNumber) {
        // A null request leaves the pending module values untouched.
        if (request == null) {
            return;
        }
        pendingFeatureName = featureName;
        pendingArticleNumber = articleNumber;
        if (authorizationService != null) {
            authorizationService.dispose();
        }
        authorizationService = new AuthorizationService(this);
        oidcAuthorizationLauncher.launch(authorizationService.getAuthorizationRequestIntent(request));
    }

    @Override
    protected void onDestroy() {
        if (authorizationService != null) {
            authorizationService.dispose();
            authorizationService = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the tiles and the banner again, e.g. after a login or logout changed the modules.
     */
    public void refreshFragments() {
        // Uses the same reset-then-show order as the first creation in onCreate, with
        // DashboardConfig refreshed before the fragments are placed.
        DashboardFragment.reset();
        BannerFragment.reset();
        DashboardConfig.refresh();
        showFragments();
    }
}
