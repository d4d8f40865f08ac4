/*
 * Shows a grid of a flyer module's entries from cached data, with an optional headline taken from
 * the first entry. Tapping a cell posts a FlyerChangeImageEvent with that grid position on the
 * shared bus. If init throws NoDataException while the device is online, a background load starts,
 * a progress bar is shown and listen is set. A matching ModuleDataLoadEvent then reruns init. When
 * offline, or when loading still yields nothing, the wrapper container is replaced with a no-data
 * fragment.
 */
package de.rennemex.mlfbase.features.flyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.FlyerChangeImageEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.flyer.adapter.FlyerGridAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

public class FlyerGridFragment extends BaseFragment {
    private static FlyerGridFragment instance;
    Intent dataServiceIntent;
    private String featureName;
    private BaseAdapter mAdapter;
    View view;
    GridView gridView;
    /**
     * This flag is true only from callServiceShowProgress until a null-model event or an event for
     * this feature is handled. Load events that arrive outside that window are ignored.
     */
    boolean listen = false;
    ProgressBarHandler progressDialog;
    Feature featureType = Feature.Flyer;
    TextView textHeading;

    public static FlyerGridFragment newInstance(String featureName) {

        FlyerGridFragment myFragment = new FlyerGridFragment();
        instance = myFragment;
        instance.featureName = featureName;

        // Retention keeps featureName across configuration changes, since it is set only by this
        // factory and not saved in arguments.
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flyer_grid, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);


        try {
            init();

        } catch (NoDataException ex) {

            // Missing data leads to one of two outcomes. If the device is online, the data is
            // fetched and init is retried from dataLoaded. If it is offline, the no-data screen
            // replaces the wrapper at once.
            boolean isConnected = NetworkStateUtil.isOnline(getActivity());
            if(isConnected){
                callServiceShowProgress();
            }
            else{
                // getActivity() is null once the fragment is detached, and the replacement is
                // skipped in that case.
                if(getActivity()!=null){
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment newFragment = new NoDataSupportFragment();
                    fragmentManager.beginTransaction().replace(R.id.wrapper, newFragment).commit();
                }

            }

        }
        return view;
    }

    private void init() throws NoDataException {

        // The adapter and the click listener are installed before the cached data is read, so they
        // are already in place when init throws.
        mAdapter = new FlyerGridAdapter(featureName);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                 // Only the grid position is posted, and subscribers to FlyerChangeImageEvent
                 // decide what it selects.
                 BusProvider.getInstance().post(new FlyerChangeImageEvent(position));
            }
        });
        JsonArray data = CacheUtil.getFeature(Feature.Flyer, featureName);
        data = JsonUtils.cleanUpItemsWithMissingFlyerImageIdentifier(data,featureName);
        textHeading = (TextView) view.findViewById(R.id.textHeading);
        // The configured value is a JSON field name, not the heading text. The heading is read
        // from that field on the first data entry.
        String title =  PEConfigReader.getModuleByString(featureName).getString("Ueberschrift");
        // Every check must pass for the heading to show: at least one entry, the field present,
        // not JSON null and not empty. Otherwise textHeading keeps its layout state.
        if (data.size() > 0 && data.get(0).getAsJsonObject().has(title) && !data.get(0).getAsJsonObject().get(title).isJsonNull() && !data.get(0).getAsJsonObject().get(title).getAsString().isEmpty()) {
           String headLine = data.get(0).getAsJsonObject().get(title).getAsString();
            if (!TextUtils.isEmpty(headLine)) {
                textHeading.setText(headLine);
                textHeading.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * listen is set before the worker starts, so a load event that is posted quickly is still
     * accepted.
     */
    public void callServiceShowProgress(){
        listen = true;
        progressDialog = new ProgressBarHandler(getActivity());
        progressDialog.show();
        ServiceWorkerUtils.startPeDataServiceWorker(featureName,featureType.name());
    }


    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The event's thread is not fixed, so view and fragment-transaction work is moved onto the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (listen) {
                    // A null model is treated as a failed load: listening stops, the progress bar
                    // hides and the no-data screen is shown.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        if(getActivity()!=null){
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            Fragment newFragment = new NoDataSupportFragment();
                            fragmentManager.beginTransaction().replace(R.id.wrapper, newFragment).commit();
                        }


                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {

                        try {
                            // If data is still missing after the load, the exception swaps in the
                            // no-data screen. The finally block still hides the progress bar and stops
                            // listening.
                            init();
                        } catch (NoDataException e) {
                            if(getActivity()!=null){
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                Fragment newFragment = new NoDataSupportFragment();
                                fragmentManager.beginTransaction().replace(R.id.wrapper, newFragment).commit();
                            }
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
