/*
 * Shows a module's meal-of-the-day list, plus an optional HTML header text, using the module named
 * in the launching intent. If no cached data exists, it either shows a no-data screen when offline
 * or starts the data service worker and shows a progress bar. In the second case it waits for a
 * ModuleDataLoadEvent on its @Subscribe handler. The listen flag makes sure only the first
 * matching event, or the first one without a model, rebuilds the list, and only after a load this
 * activity asked for.
 */
package de.rennemex.mlfbase.features.meal_of_the_day;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.meal_of_the_day.adapter.MealOfTheDayListAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class MealOfTheDayActivity extends BaseAppCompatActivity {

    protected String featureName;

    Intent dataServiceIntent;

    ProgressBarHandler progressDialog;

    /**
     * Set to true only in callServiceShowProgress and cleared once a relevant event is handled, so
     * events arriving at other times are ignored.
     */
    boolean listen = false;

    Feature featureType = Feature.MealOfTheDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mealoftheday);

        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        trackViewGA();

        this.setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

        TextView chooseMealTextView = (TextView) findViewById(R.id.textMOFDAdditives);
        try {

            // A blank header text hides the view. Any exception while reading the config or
            // applying the text also hides it instead of stopping onCreate.
            if (PEConfigReader.getModuleByString(this.featureName).getString("MenuBackgroundText").trim().length() == 0) {

                chooseMealTextView.setVisibility(View.GONE);

            } else {

                chooseMealTextView.setText(HtmlUtil.fromHtml(PEConfigReader.getModuleByString(this.featureName).getString("MenuBackgroundText")));
                chooseMealTextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The text and background colours come from the app-wide module, not this
                // feature's module.
                chooseMealTextView.setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("FontColor"));
                chooseMealTextView.setBackgroundColor(PEConfigReader.getModule(Feature.App).getColorAsInt("BackgroundColor"));
            }

        } catch (Exception e) {

            chooseMealTextView.setVisibility(View.GONE);

            e.printStackTrace();
        }

        try {

            ACKListView listview = (ACKListView) findViewById(R.id.listView);
            // Building the adapter throws NoDataException when the cached list cannot be loaded,
            // which triggers the online/offline fallback below.
            listview.setAdapter(new MealOfTheDayListAdapter(this.featureName));

        } catch (NoDataException e) {

            if (NetworkStateUtil.isOnline(MealOfTheDayActivity.this)) {

                callServiceShowProgress();

            } else {

                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        trackViewGA();
    }

    private void trackViewGA() {

        ConfigModuleWrapper config = new ConfigModuleWrapper(this.featureName);

        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics()
                + MLFGaIntStrings.MOTDScreenSuffix, config.getTitle());

    }

    public void callServiceShowProgress() {

        // The flag is set before the worker starts, so an event that arrives quickly is still
        // accepted.
        this.listen = true;

        this.progressDialog = new ProgressBarHandler(this);
        this.progressDialog.show();

        ServiceWorkerUtils.startPeDataServiceWorker(this.featureName, this.featureType.name());
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {

        // The event may arrive off the UI thread, so all view and fragment changes are posted to
        // it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (MealOfTheDayActivity.this.listen) {

                    // An event without a model counts as a failed load: it stops listening and
                    // shows the no-data screen.
                    if (event.model == null) {

                        MealOfTheDayActivity.this.listen = false;

                        MealOfTheDayActivity.this.progressDialog.hide();

                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();

                    } else if (event.model.getFeatureType().equals(MealOfTheDayActivity.this.featureType.name())
                            && event.model.getFeatureName().equals(MealOfTheDayActivity.this.featureName)) {

                        try {

                            ACKListView listview = (ACKListView) findViewById(R.id.listView);
                            listview.setAdapter(new MealOfTheDayListAdapter(MealOfTheDayActivity.this.featureName));

                        } catch (NoDataException e) {

                            // list was not loaded
                            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();

                        } finally {

                            // Whether or not the adapter could be built, the progress bar is
                            // hidden and listening stops; progressDialog is non-null here because
                            // it is created in the same call that sets listen.
                            MealOfTheDayActivity.this.progressDialog.hide();
                            MealOfTheDayActivity.this.listen = false;
                        }
                    }
                }
            }
        });
    }
}
