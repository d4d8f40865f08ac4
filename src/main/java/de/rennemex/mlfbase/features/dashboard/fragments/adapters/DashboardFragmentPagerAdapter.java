/*
 * Splits the dashboard tiles into pages of DashboardConfig.DASHBOARD_MAX_ITEMS each. Each page is
 * a DashboardPageFragment built from its index alone, so the fragment must work out its own slice
 * of PEConfigReader.firstLevelModulesWithDashboardIcons.
 */
package de.rennemex.mlfbase.features.dashboard.fragments.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.rennemex.mlfbase.features.dashboard.fragments.DashboardPageFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

/**
 * The dashboard's pages: six tiles each over the first-level modules that have a dashboard icon.
 */
public class DashboardFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public DashboardFragmentPagerAdapter(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the resumed
        // state; the pages kept beside it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return DashboardPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        int tiles = PEConfigReader.firstLevelModulesWithDashboardIcons.size();
        // This is ceiling division with a floor of one page. With 6 per page, 13 tiles give (13 +
        // 5) / 6 = 3 pages and 12 tiles give 2, while 0 tiles still give 1 empty page.
        return Math.max(1, (tiles + DashboardConfig.DASHBOARD_MAX_ITEMS - 1) / DashboardConfig.DASHBOARD_MAX_ITEMS);
    }
}
