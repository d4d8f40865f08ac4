/*
 * Shows a feature's branches in two tabs, a list and a map, paged by a ViewPager2, once fine
 * location permission is granted. onCreate reads the feature config and asks for the permission. A
 * grant leads to continueLoading, which builds the tabs from cached data in init. If init throws,
 * the activity either starts the data service worker and waits for a ModuleDataLoadEvent, or shows
 * a no-data fragment when offline. A matching event with cached items recreates the activity so
 * init runs again. Each tab selection goes through showTab, which changes the page, restyles the
 * tabs, tracks analytics and stores the position that onResume reuses.
 */
package de.rennemex.mlfbase.features.branches;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.base.features.adapter.FragmentTabAdapter;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.branches.fragment.BranchesListFragment;
import de.rennemex.mlfbase.features.branches.fragment.BranchesMapFragment;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

public class BranchesActivity extends BaseAppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ConfigModule appModule;
    private FragmentTabAdapter tabAdapter;
    /**
     * These positions match the order in which init adds the tabs and fragments: list first, map
     * second.
     */
    private static final int LIST_TAB_POSITION = 0;
    private static final int MAP_TAB_POSITION = 1;
    /**
     * The first cached item of the feature; its ArticleGuid is handed to both fragments.
     */
    private JsonObject detailItem;

    protected String featureName;
    private Intent dataServiceIntent;
    private ProgressBarHandler progressDialog;

    /**
     * True only from callServiceShowProgress until a null event or an event for this feature
     * arrives; dataLoaded ignores events while it is false.
     */
    private boolean listen = false;
    Feature featureType = Feature.Branches;
    /**
     * Stays null until showTab first runs, so onResume restyles only after the tabs exist.
     */
    private Integer selectedPosition = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branches_tabs);
        // The feature name is the key for the config module, the cache lookup and the data service
        // worker.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        ConfigModule configModule = PEConfigReader.getModuleByString(featureName);
        setTitle(configModule.getString("Title"));
        // The App module supplies the tab colors used in setActiveTab.
        this.appModule = PEConfigReader.getModule(Feature.App);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // Loading starts only from the permission callback; the views are looked up first so init
        // can use them.
        requestFineLocation();
    }

    private void requestFineLocation() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        continueLoading();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // After a permanent denial, the settings dialog is shown instead of
                        // closing the activity; any other denial shows a toast and closes it.
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog();
                        } else {
                            Toast.makeText(BranchesActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system prompt without showing a custom
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Both buttons cancel the dialog. The negative button closes the activity, while the positive
     * button leaves it open and opens the app's system settings page.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BranchesActivity.this, R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(R.string.permissions_denied_toast_text);
        builder.setMessage(R.string.permission_fine_location_rationale_message);
        builder.setPositiveButton(R.string.permission_open_settings, (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(R.string.permission_ok, (dialog, which) -> {
            dialog.cancel();
            finish();
        });
        builder.show();

    }

    /**
     * navigating user to app settings
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Launched through the launcher registered in the field initializer below.
        startActivityForResult_62013.launch(intent);
    }

    /**
     * Start Loading App routine if permissions is granted!
     */
    public void init() throws Exception {
        // Throws when the cache returns null (NullPointerException) or an empty array (index out
        // of range); continueLoading treats either case as no data yet.
        detailItem = CacheUtil.getFeatureOrNull(featureType, this.featureName).get(0).getAsJsonObject();
        // Tabs are added list first and then map, so positions 0 and 1 match LIST_TAB_POSITION and
        // MAP_TAB_POSITION.
        tabLayout.addTab(tabLayout.newTab().setText(PEConfigReader.getModuleByString(featureName).getString("ShowListButtonText")));
        tabLayout.addTab(tabLayout.newTab().setText(PEConfigReader.getModuleByString(featureName).getString("ShowMapButtonText")));

        // The same Bundle is set as the arguments of both fragments.
        Bundle page1Args = new Bundle();
        page1Args.putString("featureName", this.featureName);
        page1Args.putString("ARTICLEGUID", detailItem.get("ArticleGuid").getAsString());

        tabAdapter = new FragmentTabAdapter(this);

        Fragment listFragment = new BranchesListFragment();
        listFragment.setArguments(page1Args);
        tabAdapter.addFragment(listFragment);
        Fragment mapFragment = new BranchesMapFragment();
        mapFragment.setArguments(page1Args);
        tabAdapter.addFragment(mapFragment);
        // Swiping is disabled, so pages change only through tab selection and showTab.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(tabAdapter);

        // Registered after the tabs are added, so the automatic selection of the first added tab
        // does not reach this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        boolean showMapFirst = PEConfigReader.getModuleByString(this.featureName).getBool("PrimaryViewIsMap");
        int firstTab = showMapFirst ? MAP_TAB_POSITION : LIST_TAB_POSITION;
        // The initial tab comes from PrimaryViewIsMap: true opens the map tab at position 1, false
        // the list tab at position 0.
        // The first tab added is selected already, and selecting it again only counts as a
        // reselect, so it is shown directly.
        if (tabLayout.getSelectedTabPosition() == firstTab) {
            showTab(firstTab);
        } else {
            tabLayout.getTabAt(firstTab).select();
        }
    }

    /**
     * The page is set before setActiveTab, and the position is stored last for onResume.
     */
    private void showTab(int position) {
        viewPager.setCurrentItem(position);
        setActiveTab(position);
        selectedPosition = position;
    }

    private void setActiveTab(int position) {
        // Colors are applied again on every call, including the calls from onResume.
        tabLayout.setTabTextColors(appModule.getColorAsInt("TabFontColor"), appModule.getColorAsInt("SelectedTabFontColor"));
        tabLayout.setSelectedTabIndicatorColor(appModule.getColorAsInt("SelectedTabFontColor"));
        tabLayout.setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor"));
        // Tracking runs only when the position is the selected tab. Example: after a resume with
        // selectedPosition 1 and the map tab selected, a map screen view is tracked again.
        if (position == tabLayout.getSelectedTabPosition()) {
            viewGA();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when init has not reached showTab, for instance while data is loading or the
        // no-data view is shown.
        if (this.selectedPosition != null) {
            setActiveTab(selectedPosition);
        }
    }

    private void viewGA() {
        // Position 1 is the map tab, which gets the map suffix; any other position gets the list
        // suffix.
        boolean isInfotrail = tabLayout.getSelectedTabPosition() == 1;
        String googleAnalyticsSuffix = isInfotrail ? MLFGaIntStrings.BranchesMapScreenSuffix : MLFGaIntStrings.BranchesListScreenSuffix;
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(this.featureName);

        // The screen name joins the analytics title with the suffix, and the display name joins
        // the plain title with the same suffix.
        GA.trackView(configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitleAnalytics() + googleAnalyticsSuffix, configModuleWrapper.getTitle() + googleAnalyticsSuffix);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);

    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires; results are forwarded to onActivityResult with request
     * code 62013.
     */
    ActivityResultLauncher<Intent> startActivityForResult_62013 = this.registerForActivityResult(new ActivityResultContracts.
            StartActivityForResult(), result -> this.onActivityResult(62013, result.getResultCode(), result.getData()));

    public void callServiceShowProgress() {
        // The flag is set before the worker starts so that its load event is accepted by
        // dataLoaded.
        listen = true;
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        // Starte SDK Service
        ServiceWorkerUtils.startPeDataServiceWorker(this.featureName, this.featureType.name());
    }

    /**
     * Replaces whatever the wrapper container holds with the no-data fragment.
     */
    private void showNoData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.wrapper, new NoDataSupportFragment());
        transaction.commit();
    }

    private void continueLoading() {
        try {
            init();
            // The ads dialog appears only when init completed without throwing.
            AlertDialogHelper.showAdsModule(this, this.featureName);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Removes the wrapper's child views before falling back to the progress dialog or the
            // no-data fragment.
            RelativeLayout relativeLayout = findViewById(R.id.wrapper);
            relativeLayout.removeAllViews();
            boolean connected = NetworkStateUtil.isOnline(this);
            if (connected) {
                callServiceShowProgress();
            } else {
                showNoData();
            }
        }
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // Handling is posted to the main thread because the progress dialog, fragments and
        // recreate touch the UI.
        runOnUiThread(new Runnable() {
            public void run() {
                if (listen) {
                    // A null model ends loading without data: listening stops, progress hides and
                    // the no-data view appears.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        showNoData();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        progressDialog.hide();
                        listen = false;
                        JsonArray branches = CacheUtil.getFeatureOrNull(featureType, featureName);
                        if (branches != null && branches.size() > 0) {
                            // Recreating repeats onCreate, the permission check and init, which
                            // now reads the freshly cached items.
                            recreate();
                        } else {
                            showNoData();
                        }
                    }
                }
            }
        });
    }
}
