/*
 * Reads the branch articles for the module named by the featureName argument from the cache.
 * PlaceCreator turns them into places, using the module's Latitude, Longitude and Name settings
 * plus the last known device position, and the places are sorted in their natural order. The same
 * sorted list feeds both the map and the list adapter below it. The map is loaded asynchronously
 * and gets one marker per place with coordinates, plus a camera move to the first place.
 * lastKnownLocation picks the most recent fix among the enabled providers.
 */
package de.rennemex.mlfbase.features.branches.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.branches.adapter.BranchesMapListAdapter;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.branches.Place;
import de.rennemex.mlfbase.utility.branches.PlaceCreator;

/**
 * The branches on a map with a marker each, and below it the branches nearest first with their
 * distance from the user's last known position.
 */
public class BranchesMapFragment extends Fragment {
    /**
     * Replaced in onCreateView; the map callback reads it later, once it has also been handed to
     * the list adapter.
     */
    private List<Place> places = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branches_map, container, false);
        String featureName = getArguments().getString("featureName");
        ConfigModule module = PEConfigReader.getModuleByString(featureName);

        // lastKnownLocation can return null, so PlaceCreator gets no position when no provider has
        // a fix or no permission is granted.
        places = new PlaceCreator(module.getString("Latitude"), module.getString("Longitude"), module.getString("Name"), lastKnownLocation())
                .create(CacheUtil.getFeatureOrNull(Feature.Branches, featureName));
        // Sorting before the map callback runs makes places.get(0) the first place in Place's
        // compareTo order, and that place is the one the camera targets.
        Collections.sort(places);

        MapFragment map = new MapFragment();
        // MapFragment is a framework fragment, so it goes through the activity's framework
        // FragmentManager rather than the support fragment managers.
        requireActivity().getFragmentManager().beginTransaction().replace(R.id.branches_map, map).commit();
        map.getMapAsync(googleMap -> {
            for (Place place : places) {
                if (place.hasLocation()) {
                    LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
                    googleMap.addMarker(new MarkerOptions().position(position).title(place.getTitle()));
                }
            }
            // Only the first place is checked; if it has no coordinates the camera stays where it
            // is, even when later places have them.
            if (!places.isEmpty() && places.get(0).hasLocation()) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(places.get(0).getLatitude(), places.get(0).getLongitude())).zoom(12).build()));
            }
        });

        ListView list = view.findViewById(R.id.list);
        try {
            // A NoDataException from the adapter hides the list but leaves the map and its markers
            // in place.
            list.setAdapter(new BranchesMapListAdapter(featureName, places));
        } catch (NoDataException e) {
            list.setVisibility(View.GONE);
        }
        return view;
    }

    /** The newest position any location provider knows, or null. */
    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            // getProviders(true) lists only enabled providers. One that throws SecurityException
            // is skipped, so the others are still consulted.
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    // Keeps the fix with the largest timestamp; for example, a network fix at time
                    // 2000 wins over a GPS fix at 1500.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }
        return best;
    }
}
