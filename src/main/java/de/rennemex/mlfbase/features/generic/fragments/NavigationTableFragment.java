package de.rennemex.mlfbase.features.generic.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import de.rennemex.mlfbase.features.generic.adapters.NavigationTableAdapter;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * Fragment for the table view.
 */
public class NavigationTableFragment extends ListFragment {
    // the submodule name if there is a submodule
    private static String subMenuItemArg;

    /**
     * Returns a new instance of this fragment using the provided parameters.
     *
     * @param submenuName the submenu name. Can be null if it is a module of the first menu level.
     * @return A new instance of fragment NavigationTableFragment.
     */
    public static NavigationTableFragment getInstance(String submenuName) {
        // The adapter reads the submenu name from the fragment arguments in onCreate, so each
        // instance keeps its own name, also after the fragment is recreated.
        NavigationTableFragment fragment = new NavigationTableFragment();
        Bundle args = new Bundle();
        args.putString("subMenuItemArg", submenuName);
        fragment.setArguments(args);

        // the submenu name is kept in a static field shared by all instances
        subMenuItemArg = submenuName;

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppConfig config = new AppConfig();
        getListView().setBackgroundColor(config.getBackgroundColor());
        // Separator color and height come from the app module config; setDividerHeight takes the
        // height in pixels.
        getListView().setDivider(new ColorDrawable(PEConfigReader.getAppModule().getColorAsInt("ListItemSeperatorColor")));
        getListView().setDividerHeight(PEConfigReader.getAppModule().getInt("ListItemSeperatorHeight"));

        //check if this is a submenu and has a Ads Module
        if (getActivity() instanceof SubMenuActivity) {
            AlertDialogHelper.showAdsModule(getActivity(), ((SubMenuActivity) getActivity()).featureName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an AppCompatActivity that has not yet started, because the adapter
        // registers its login result launcher on it.
        String subMenuName = getArguments() != null ? getArguments().getString("subMenuItemArg") : subMenuItemArg;
        setListAdapter(new NavigationTableAdapter(subMenuName, (AppCompatActivity) getActivity()));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

}
