/*
 * Shows the app entries of a grouped table for the feature named in the launching intent. If the
 * intent carries an article number, it opens that entry's link directly instead. Each load builds
 * a new adapter, and a NoDataException from it leads to one of two paths: when online, a
 * data-service request with a progress bar, or when offline, the NoDataFragment. The listen flag
 * ties callServiceShowProgress to dataLoaded. Bus events are acted on only while a request is
 * pending, and only when both feature type and feature name match.
 */
package de.rennemex.mlfbase.features.groupedtable.app;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.groupedtable.app.adapter.GroupedTableAppAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class GroupedTableAppActivity extends BaseAppCompatActivity {
    Intent dataServiceIntent;
    ProgressBarHandler progressDialog;
    /**
     * Set by callServiceShowProgress and cleared once a matching or null-model event has been
     * handled; events arriving while false are ignored.
     */
    boolean listen = false;
    Feature featureType = Feature.GroupedTable_App;
    protected String featureName;
    private String articleNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedtabledetails);
        // Read before trackViewGA and setTitle, because both look up the config module by this
        // name.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        // May be null or empty, in which case the adapter shows the plain list instead of opening
        // one entry.
        articleNumber = getIntent().getStringExtra("ARTICLENUMBER");
        trackViewGA();
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        setBackgroundColor();

        continueLoading();
    }

    /**
     * The ads module is shown only after show succeeds. A NoDataException skips it and falls
     * through to fetching or the no-data screen.
     */
    private void continueLoading() {
        try{
            show();
            AlertDialogHelper.showAdsModule(this, featureName);
        }catch (NoDataException e){
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    /**
     * Builds a fresh adapter on every call, so each reload reads the current data. The adapter's
     * constructor may itself finish this activity when the article number matches an entry.
     */
    private void show() throws NoDataException {
        ACKListView listView = findViewById(R.id.activity_groupedtabledetails_listview);
        GroupedTableAppAdapter customAdapter = new GroupedTableAppAdapter(GroupedTableAppActivity.this, featureName, articleNumber);
        listView.setAdapter(customAdapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
        // Reloads on restart so data fetched while the activity was stopped becomes visible.
        continueLoading();
    }

    private void trackViewGA() {
        ConfigModuleWrapper conf = new ConfigModuleWrapper(featureName);
        GA.trackView(conf.getTitleAnalytics(), conf.getTitleAnalytics() + MLFGaIntStrings.GroupedTableAppScreenSuffix,  conf.getTitle());
    }

    public void callServiceShowProgress() {
        listen = true;
        // Hides the previous progress bar before replacing it, so a repeated request does not
        // leave an orphaned spinner on screen.
        if (progressDialog != null) {
            progressDialog.hide();
        }
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name());
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model is treated as a failed load: stop listening and show the
                    // no-data screen.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        try {
                            show();
                            AlertDialogHelper.showAdsModule(GroupedTableAppActivity.this, featureName);
                        } catch (NoDataException e) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }
            }
        });
    }
}
