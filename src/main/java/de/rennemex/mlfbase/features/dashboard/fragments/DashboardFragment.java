/*
 * Hosts the dashboard's ViewPager, whose pages come from DashboardFragmentPagerAdapter. One static
 * instance is shared through getInstance and cleared by reset.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.adapters.DashboardFragmentPagerAdapter;

public class DashboardFragment extends BaseFragment {

    public static DashboardFragment fragment;
    /**
     * Null until onCreateView runs.
     */
    public ViewPager mViewPager;

    public static DashboardFragment getInstance() {

        if (fragment == null)
            fragment = new DashboardFragment();
        return fragment;
    }

    public static void reset() {
        fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager makes the page fragments nested inside this fragment, so
        // their lifecycle follows this one.
        DashboardFragmentPagerAdapter pinAdapter = new DashboardFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pinAdapter);

        return view;
    }
}
