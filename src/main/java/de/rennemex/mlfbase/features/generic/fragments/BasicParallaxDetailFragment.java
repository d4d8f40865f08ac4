/*
 * Builds a detail screen whose header image scrolls under a fading action bar, using
 * FadingActionBarHelper. onAttach must configure the helper before onCreateView, which calls
 * createView on it. The action bar background comes from an argument resource when arguments
 * exist, otherwise from the app module's NavBarBackColor. The header image is loaded from a fixed
 * URL.
 */
package de.rennemex.mlfbase.features.generic.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;

/**
 * Der eigentliche UI-Stoff und die Umsetzung des Parallax effektes/funktion
 * Basiert auf FadingActionBarHelper der ParallaxBibliothek
 *
 */
public class BasicParallaxDetailFragment extends Fragment {

    public static final String ARG_IMAGE_RES = "image_source";
    public static final String ARG_ACTION_BG_RES = "image_action_bs_res";
    protected String featureName;
    private FadingActionBarHelper mFadingHelper;
    private Bundle mArguments;
    private Feature feature;

    /**
     * No arguments bundle is set here, so onAttach takes the NavBarBackColor branch unless the
     * caller adds arguments.
     */
    public static BasicParallaxDetailFragment newInstance(String featureName, Feature feature) {
        // Each call creates a new fragment.
        BasicParallaxDetailFragment instance = new BasicParallaxDetailFragment();
        instance.featureName = featureName;
        instance.feature = feature;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mFadingHelper.createView(inflater);
        getActivity().setTitle("Demo Showroom");
        ImageView hero = (ImageView) view.findViewById(R.id.image_header);
        PEImageLoader.getInstance().displayImage("http://images.example/main.php?g2_view=core.DownloadItem&g2_itemId=50350", hero);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mArguments = getArguments();

        int actionBarLightBackground;

        // With arguments, ARG_ACTION_BG_RES is read as a resource id and passed as an int.
        // Otherwise the color value must be wrapped in a ColorDrawable.
        if (mArguments != null) {
            actionBarLightBackground = mArguments.getInt(ARG_ACTION_BG_RES);
        } else {
            int appColor = PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarBackColor");
            actionBarLightBackground = appColor;

        }

        // The header and content layouts are chosen here, and createView later inflates them.
        mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                .headerLayout(R.layout.header_light)
                .contentLayout(R.layout.fragment_basic_detail_parallax)
                .lightActionBar(false);
        if (mArguments != null) {
            mFadingHelper.actionBarBackground(actionBarLightBackground);
        } else {
            mFadingHelper.actionBarBackground(new ColorDrawable(actionBarLightBackground));
        }
        // initActionBar needs the attaching activity, so the whole setup happens in onAttach.
        mFadingHelper.initActionBar(activity);

    }
}
