/*
 * Shows a list screen for one configured feature, backed by a ListActivityAdapter built from
 * cached data. onCreate reads the feature name from the launching intent and uses it to look up
 * the feature's config module. When building the adapter throws NoDataException, it starts a
 * background load through ServiceWorkerUtils if online, or shows NoDataFragment if offline. The
 * listen flag links a request made by callServiceShowProgress to the later dataLoaded callback,
 * which rebuilds the list only for an event about this feature. Search text goes to the adapter's
 * filter, and pull-to-refresh starts a new load without the progress dialog.
 */
package de.rennemex.mlfbase.features.generic.list_features;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.adapters.ListActivityAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class ListActivity extends BaseAppCompatActivity implements
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Keys every config lookup through getModule; it comes from the intent extra and can be
     * replaced by the saved value in onRestoreInstanceState.
     */
    protected String featureName;
    /**
     * Fixed by the constructor; it is passed to the adapter and the service worker and compared
     * with the feature type of each loaded model.
     */
    protected Feature featureType;
    private Intent dataServiceIntent;
    /**
     * True from callServiceShowProgress until dataLoaded handles a matching or null-model event;
     * while it is false, dataLoaded ignores incoming events.
     */
    private boolean listen = false;

    private ListActivityAdapter adapter;
    private ProgressBarHandler progressDialog;

    private SearchView searchView;
    private LinearLayout searchViewContainer;
    private SwipeRefreshLayout swipeLayout;

    public ListActivity(Feature featureType) {
        this.featureType = featureType;
    }

    /**
     * Looks the module up again on each call, so featureName must already be set; onCreate reads
     * the intent extra before setTitle for this reason.
     */
    private ConfigModule getModule() {
        return PEConfigReader.getModuleByString(featureName);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        featureName = mIntent.getStringExtra("CALLER_FEATURENAME");



        setContentView(R.layout.activity_ask_the_expert_list);

        setTitle(getModule().getString("Title"));


        searchViewContainer = (LinearLayout) findViewById(R.id.searchbar_container);
        searchView = (SearchView) findViewById(R.id.searchbar);


        setBackgroundColor();

        trackViewGA();

        // Hiding the container here also turns off search setup in createListView, which checks
        // this visibility.
        if (!getModule().getBoolOrDefault("ListSearchEnabled")) {
            searchViewContainer.setVisibility(View.GONE);
        }

        swipeLayout = (SwipeRefreshLayout)
                findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        // If createListView throws, the adapter is not set, so the list stays empty until a load
        // finishes or the fallback fragment replaces the wrapper.
        try {
            createListView();
            AlertDialogHelper.showAdsModule(this, featureName);

        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                //we have an internet connection -> load feature
                callServiceShowProgress(true);
            } else {
                //inform the user
                Fragment f = new NoDataFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.wrapper, f)
                        .commit();
            }

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }


    private void trackViewGA() {
        ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);


        GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics() + MLFGaIntStrings.OverviewSuffix, wrapper.getTitle());
    }

    /**
     * listen is set before the worker starts so the resulting event is not dropped. A dialog
     * object is created even when it is not shown, so the hide calls in dataLoaded always have one
     * to act on.
     */
    public void callServiceShowProgress(boolean showProgressDialog) {
        listen = true;
        progressDialog = new ProgressBarHandler(this);
        if (showProgressDialog) {
            progressDialog.show();
        }


        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name());

    }


    protected void dataLoaded(final ModuleDataLoadEvent event) {

        // Fragment transactions and view changes must run on the UI thread, so the event is
        // handled inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model ends the request and shows NoDataFragment instead of a list.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        Fragment f = new NoDataFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.wrapper, f)
                                .commit();
                    } else {
                        // An event for another feature is skipped and leaves listen true, so the
                        // dialog stays up; the refresh spinner below is still stopped.
                        if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                            try {
                                createListView();
                                AlertDialogHelper.showAdsModule(ListActivity.this, featureName);
                            } catch (NoDataException e) {
                                //got an empty model from the cache
                                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                            } finally {
                                //response received
                                progressDialog.hide();
                                listen = false;
                            }
                        }
                    }
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Creates a new adapter on every call, so a rebuild after dataLoaded shows freshly read data.
     * The sidebar is linked to the list or hidden, depending on ListIndexAndGroupingEnabled.
     */
    private void createListView() throws NoDataException {
        ACKListView listView = (ACKListView) findViewById(R.id.list);

        adapter = new ListActivityAdapter(this, featureType, featureName);
        listView.setAdapter(adapter);


        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            listView.setTextFilterEnabled(true);
            // Resets the adapter's shown items to its full sorted list before any search text is
            // applied.
            adapter.reinit();
        }

        LexiconTableSidebar sidebar = (LexiconTableSidebar) findViewById(R.id.sideBar);
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled")) {
            sidebar.setListView(listView);
        } else {
            sidebar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("ActivityFeatureName", featureName);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved name overrides the one read from the intent.
        featureName = savedInstanceState.getString("ActivityFeatureName");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, because filtering already happens
        // on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // Shows the full list at once; the filter then runs asynchronously and replaces items
            // when its results are published.
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }
        return true;
    }


    @Override
    public void onRefresh() {
        final Handler handler = new Handler();
        // After 300 ms, starts a reload without the dialog; the swipe spinner keeps turning until
        // dataLoaded calls setRefreshing(false).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callServiceShowProgress(false);
            }
        }, 300);
    }
}
