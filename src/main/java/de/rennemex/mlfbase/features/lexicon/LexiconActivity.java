/*
 * Lists the entries of a lexicon module from cached data, with optional search filtering and an
 * index sidebar, both switched by LexiconConfig. When there is no cached data, onCreate starts a
 * background data worker and then waits for a ModuleDataLoadEvent; dataLoaded builds the list once
 * an event for this module arrives, or shows NoDataFragment. The listen flag links the two: it is
 * set when a load starts and cleared when a matching event or an event with a null model arrives,
 * so other events are ignored. Pull-to-refresh repeats the same load after a short delay.
 */
package de.rennemex.mlfbase.features.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.lexicon.adapter.LexiconAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.LexiconConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class LexiconActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    private LexiconAdapter adapter;
    private SearchView searchView;
    private LinearLayout searchViewContainer;
    private ProgressBarHandler progressDialog;
    /**
     * Is true only while a load started by callServiceShowProgress is waiting for its event; while
     * it is false, events only stop the refresh indicator.
     */
    private boolean listen = false;
    /**
     * Is static and bound to the main looper, so all instances share it; it posts the delayed
     * refresh.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private LexiconConfig config;

    protected String featureName;
    /**
     * Its name() is compared with the event model's feature type to filter the events.
     */
    protected Feature featureType = Feature.Lexicon;
    private Intent dataServiceIntent;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        // Needs featureName from the line above; tracking runs before the layout is set.
        trackViewGA();
        setContentView(R.layout.activity_lexicon);
        setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

        this.searchViewContainer = findViewById(R.id.searchbar_container);
        this.searchView = findViewById(R.id.searchbar);

        // Must be built before the search check below and before createListView, because both read
        // it.
        config = new LexiconConfig(featureName);

        // If List Search is disabled, remove the Search Bar Container
        if (!config.isListSearchEnabled()) {
            // createListView checks this visibility, so hiding the container here also skips
            // search setup.
            this.searchViewContainer.setVisibility(View.GONE);
        }

        this.swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        try {
            // If building the list throws NoDataException, the ads module is not shown and the
            // catch branch chooses between a load and the no-data view.
            createListView();
            // show ADS in Activity
            AlertDialogHelper.showAdsModule(this, this.featureName);
        } catch (NoDataException e) {
            // no cached data: load it via service or show the no-data view
            if (NetworkStateUtil.isOnline(LexiconActivity.this)) {
                // Online, a load starts and the list is built later in dataLoaded; offline,
                // NoDataFragment replaces the wrapper at once.
                callServiceShowProgress();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper,
                        new NoDataFragment()).commit();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    /**
     * Tracks view for GA
     */
    private void trackViewGA() {
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
        // The screen name gets the content-group prefix, and the label gets OverviewSuffix, which
        // separates this view from the detail screen's DetailsSuffix.
        GA.trackView(ContentGroupUtil.formatWithContentGroup(configModuleWrapper.getTitleAnalytics(), featureName),
                configModuleWrapper.getTitleAnalytics() + MLFGaIntStrings.OverviewSuffix, configModuleWrapper.getTitle());
    }

    /**
     * Shows a new progress handler each time it is called and leaves listen set until dataLoaded
     * gets a matching or null-model event.
     */
    public void callServiceShowProgress() {
        listen = true;
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name(), true);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // Runs the handling on the UI thread because it changes views and fragments.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model is handled as no data: it hides the progress, stops listening
                    // and shows NoDataFragment.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        try {
                            createListView();
                        } catch (NoDataException noData) {
                            // still no cached data: show the no-data view
                            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            // The finally block hides the progress and stops listening whether or
                            // not the list was built.
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }
                // Runs for every event, even when not listening, so the swipe spinner always
                // stops.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Creates the listview and populates it with its content
     */
    private void createListView() throws NoDataException {
        final ACKListView listView = findViewById(R.id.list);
        adapter = new LexiconAdapter(featureName);
        listView.setAdapter(adapter);
        // Search is set up only when onCreate left the container visible, that is, when list
        // search is enabled.
        if (this.searchViewContainer.getVisibility() == View.VISIBLE) {
            // init search with adapter after setting it to list view.
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            listView.setTextFilterEnabled(true);
            adapter.reinit();
        }
        final LexiconTableSidebar listSideBar = findViewById(R.id.sideBar);
        if (config.isListIndexAndGroupingEnabled()) {
            // With index and grouping enabled, the sidebar is attached to the list; otherwise it
            // is hidden.
            listSideBar.setListView(listView);
        } else {
            listSideBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering happens on each text
        // change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until createListView succeeds, so typing before the data loads does
        // nothing but still consumes the event.
        if (adapter != null) {
            // Sends an analytics event with the current text on every change, not only on submit.
            GA.trackEvent(new ConfigModuleWrapper(featureName).getTitleAnalytics(), MLFGaIntStrings.SearchTermAction, newText);
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    // Reload data by swiping down
    @Override
    public void onRefresh() {
        // Waits 300 ms, then starts the same load as onCreate; a swipe during a running load
        // starts another load with a new progress handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callServiceShowProgress();
            }
        }, 300);
    }
}
