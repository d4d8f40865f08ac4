/*
 * Shows a flyer's pages in a swipeable pager that opens on a chosen page, with an underline
 * indicator bound to it. Each page that becomes visible is logged as an analytics screen view. The
 * first page is logged in newInstance and later pages from the page-change listener. The static
 * factory stores the feature name and start index in plain fields, so it must be used instead of
 * the constructor.
 */
package de.rennemex.mlfbase.features.flyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.features.flyer.adapter.FlyerDetailSlideshowAdapter;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class FlyerDetailSlideshowFragment extends BaseFragment {
    private static FlyerDetailSlideshowFragment instance;
    private String featureName;
  private int selectedIndex=0;

    /**
     * Logs the opening page before any view exists, then builds the fragment and stores its inputs
     * in fields rather than in arguments.
     */
    public static Fragment newInstance(String featureName, int selection) {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        // The page label is one-based, so selection 0 is logged as "1" and selection 4 as "5".
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics()+MLFGaIntStrings.Flyer_Detail_ScreenSuffix,String.valueOf(selection+1));
        instance = new FlyerDetailSlideshowFragment();
        instance.featureName = featureName;
        instance.selectedIndex = selection;

        // Retaining the fragment keeps featureName and selectedIndex across configuration changes,
        // because neither is saved to a Bundle.
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flyer_detail_slideshow, container, false);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        FlyerDetailSlideshowAdapter adapter = new FlyerDetailSlideshowAdapter(featureName);

        viewPager.setAdapter(adapter);
        // The pager has pages to select only once the adapter is set, so the start index is
        // applied after setAdapter.
        viewPager.setCurrentItem(selectedIndex);

        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator)rootView.findViewById(R.id.indicator);
        // The indicator reads the pager's adapter when it is bound, so the adapter must already be
        // set here.
        pageIndicator.setViewPager(viewPager);

        // track a page view whenever the visible page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This starts at the opening page, which newInstance already logged, so a view is
            // logged only once the pager reports a different page. onPageScrolled fires many times
            // per swipe, but comparing against getCurrentItem() logs each page change only once.
            private int currentPage=selectedIndex;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (viewPager.getCurrentItem() != currentPage) {
                    currentPage = viewPager.getCurrentItem();
                    ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
                    // Uses the same label rule as newInstance, so moving to index 2 logs "3".
                    GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics()+MLFGaIntStrings.Flyer_Detail_ScreenSuffix,String.valueOf(currentPage+1));

                }


            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }




}
