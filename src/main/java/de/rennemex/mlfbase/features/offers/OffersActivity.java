/*
 * Shows the offers list for the feature named by the launching intent, using a header list view
 * backed by an OffersListAdapter. When building the adapter throws NoDataException, it shows a
 * NoDataFragment if offline, or starts the data service worker behind a progress indicator if
 * online. The listen flag then gates dataLoaded, so only the first empty or matching load event
 * after that request rebuilds the list or falls back to the NoDataFragment.
 */
package de.rennemex.mlfbase.features.offers;

import android.content.Intent;
import android.os.Bundle;

import com.applidium.headerlistview.HeaderListView;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.offers.adapter.OffersListAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class OffersActivity extends BaseAppCompatActivity {

    OffersListAdapter adapter;
    HeaderListView list;
    protected String featureName;
    ProgressBarHandler progressDialog;
    /**
     * True only between callServiceShowProgress and the handling of a load event; event callbacks
     * outside that window do nothing.
     */
    boolean listen = false;
    Intent dataServiceIntent;
    Feature featureType = Feature.Offers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout supplies R.id.wrapper, the container the NoDataFragment replaces whenever
        // the list cannot be shown.
        setContentView(R.layout.activity_offers);

        // The feature name must be read before the analytics tracking and config lookup below,
        // since both are keyed on it.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        trackViewGA();

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_badge_count);

        // Dividers and the selector highlight are removed, so rows draw without separators or a
        // press color.
        list = new HeaderListView(this);
        list.getListView().setDividerHeight(0);
        list.getListView().setDivider(null);
        list.getListView().setSelector(android.R.color.transparent);
        try {
            adapter = new OffersListAdapter(this, featureName);
            list.setAdapter(adapter);
            // The list replaces the whole content view only when the adapter was built without a
            // NoDataException.
            setContentView(list);
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (NoDataException e) {
            // A fetch is attempted only with a network connection; offline, the empty-state
            // fragment appears at once.
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the options menu each time the screen becomes visible.
        invalidateOptionsMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
        // Forces the visible rows to redraw when the user returns to this screen.
        list.getListView().invalidateViews();
    }

    private void trackViewGA() {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics(), config.getTitle());
    }

    public void callServiceShowProgress() {
        listen = true;
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        //start dataService
        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name());
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The handler changes views and fragments, so it is posted to the main thread whatever
        // thread delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        try {
                            adapter = new OffersListAdapter(OffersActivity.this, featureName);
                            list.setAdapter(adapter);
                            setContentView(list);
                            AlertDialogHelper.showAdsModule(OffersActivity.this, featureName);
                        } catch (NoDataException e) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            // Runs on both success and NoDataException, so the progress indicator
                            // is hidden and any later events are ignored.
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }
            }
        });
    }
}
