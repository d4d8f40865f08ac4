/*
 * Hosts the flyer feature named by the CALLER_FEATURENAME intent extra, showing a grid of cached
 * flyer images and swapping in a detail slideshow when a FlyerChangeImageEvent arrives. On
 * creation it checks the local cache. With data it shows the grid; without data it either starts
 * the background data worker and waits behind a progress bar when online, or shows an empty-state
 * fragment when offline. The listen flag links callServiceShowProgress to dataLoaded:
 * ModuleDataLoadEvent results are acted on only while it is true, and the handler clears it once a
 * null or matching result arrives.
 */
package de.rennemex.mlfbase.features.flyer;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.FlyerChangeImageEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.flyer.fragment.FlyerDetailSlideshowFragment;
import de.rennemex.mlfbase.features.flyer.fragment.FlyerGridFragment;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class FlyerActivity extends BaseAppCompatActivity {

    /**
     * Module key for this screen, used for the configured title, the cache query, analytics and
     * the fragments it creates.
     */
    protected String featureName;
    /*
    * to listen data-change
    * */
    boolean listen = false;
    Intent dataServiceIntent;
    /*
    * ProgressDialog, show when updating process
    *
    * */
    ProgressBarHandler progressDialog;
    /**
     * Type of the data-structure
     */
    Feature featureType = Feature.Flyer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flyer);
        setBackgroundColor();

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        // The analytics view is recorded only on a real start, so a recreation with saved state is
        // not counted again; onRestart counts returns from the background.
        if (savedInstanceState == null) {
            trackViewGA();
        }

        // Runs on first creation. After a recreation the fragment manager restores the shown
        // fragment, so the data is queried again only when no fragment was restored.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            try {
                init();
                AlertDialogHelper.showAdsModule(this, featureName);
            } catch (NoDataException noDataException) {
                // Without cached data the screen waits for a download when online; offline it
                // shows NoDataFragment at once.
                if (NetworkStateUtil.isOnline(this)) {
                    callServiceShowProgress();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, new NoDataFragment())
                            .commit();

                }
            }
        }

    }


    private void init() throws NoDataException {
        try {
            // The query result serves only as an existence check: get(0) throws on an empty list,
            // and that failure, like any other query failure, becomes NoDataException so callers
            // take the download path.
            App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.Flyer.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
        } catch (Exception e) {
            throw new NoDataException();
        }

        // Reached only when at least one cached row matches both the Flyer type and this feature
        // name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, FlyerGridFragment.newInstance(featureName))
                .commit();


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Counts a view each time the activity returns to the foreground after being stopped.
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper configModule = new ConfigModuleWrapper(featureName);
        GA.trackView(configModule.getTitleAnalytics(), configModule.getTitleAnalytics() + MLFGaIntStrings.Flyer_Overview_ScreenSuffix, configModule.getTitle());
    }

    public void callServiceShowProgress() {
        // Set before the worker starts so that a result posted quickly is not ignored by
        // dataLoaded.
        listen = true;
        progressDialog = new ProgressBarHandler(FlyerActivity.this);
        progressDialog.show();
        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name());

    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The body runs on the UI thread because it commits fragment transactions and hides the
        // progress bar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events that arrive when this screen has not requested a download are dropped.
                if (FlyerActivity.this.listen) {
                    // A null model ends the wait with the empty-state fragment.
                    if (event.model == null) {
                        listen = false;

                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment, new NoDataFragment())
                                .commit();

                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {

                        // Only results for this feature's type and name get this far; results for
                        // other modules leave listen true, so the wait continues.
                        try {
                            init();
                            AlertDialogHelper.showAdsModule(FlyerActivity.this, featureName);

                        } catch (NoDataException ex) {
                            // If the cache is still empty the grid is not shown, but the finally
                            // block still hides the progress bar and clears listen, so later
                            // events are ignored.
                            return;
                        } finally {
                            progressDialog.hide();
                            listen = false;
                        }

                    }
                }
            }
        });

    }

    @Subscribe
    public void onImageChangeListener(final FlyerChangeImageEvent event) {
        // Adding to the back stack makes the back button return from the slideshow to the grid.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("flyerDetail")
                .replace(R.id.fragment, FlyerDetailSlideshowFragment.newInstance(featureName, event.imageIndex))
                .commit();

    }

}
