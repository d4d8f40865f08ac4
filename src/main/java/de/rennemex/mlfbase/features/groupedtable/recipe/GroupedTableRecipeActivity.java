/*
 * Shows the recipe grouped-table list for the feature named in the launching intent. The adapter
 * is built once in onCreate. A NoDataException leads either to a data-service request with a
 * progress bar when online, or to NoDataFragment when offline. When a ModuleDataLoadEvent arrives
 * for the same feature type and name while listen is set, dataLoaded attaches a newly built
 * adapter. onRestart only re-tracks the view and does not reload the list.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecipeListAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class GroupedTableRecipeActivity extends BaseAppCompatActivity {
    Intent dataServiceIntent;
    protected String featureName;
    ProgressBarHandler progressDialog;
    /**
     * Kept as a field so dataLoaded can attach a new adapter after a fetch completes.
     */
    ACKListView listView;
    /**
     * True only between callServiceShowProgress and the handling of a matching or null-model
     * event.
     */
    boolean listen = false;
    Feature featureType = Feature.GroupedTable_Recipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedtabledetails);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        trackViewGA();

        // Looked up before the adapter attempt, so the field is set even when loading fails and a
        // later event can use it.
        listView = findViewById(R.id.activity_groupedtabledetails_listview);

        try {
            GroupedTableRecipeListAdapter customAdapter = new GroupedTableRecipeListAdapter(featureName);
            listView.setAdapter(customAdapter);
        } catch (NoDataException ex) {
            // Without network there is no fetch, and the no-data screen replaces the wrapper
            // content immediately.
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restart re-tracks the view only. The list keeps whatever adapter it already has.
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
        GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesScreenSuffix, wrapper.getTitle());
    }


    public void callServiceShowProgress() {
        listen = true;
        // A new handler is created on each call, without hiding any earlier one.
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
                    // A null model ends the request and shows the no-data screen.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        try {
                            listView.setAdapter(new GroupedTableRecipeListAdapter(featureName));
                        } catch (NoDataException nex) {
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
