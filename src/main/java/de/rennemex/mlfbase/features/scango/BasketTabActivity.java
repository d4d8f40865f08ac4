/*
 * Hosts the ScanGo basket in a ViewPager2 and, when the module enables one, a shopping list as a
 * second page. Swiping is off, so tab selection is the only way to change pages. The basket is
 * always page 0. The shopping list fragment gets its own module name and the ScanGo module name as
 * arguments. A scan request arrives as a fragment result under NOTIFY_HOST_ACTIVITY_START_SCANNER;
 * this activity selects the basket tab and sets the same bundle as a result under
 * NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER.
 */
package de.rennemex.mlfbase.features.scango;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.base.features.adapter.FragmentTabAdapter;
import de.rennemex.mlfbase.features.scango.fragment.BasketFragment;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;

/**
 * The ScanGo basket, and beside it in a second tab the shopping list when the module names one.
 * A list entry's scanner icon switches to the basket and hands the scan request on to it.
 */
public class BasketTabActivity extends BaseAppCompatActivity {
    /**
     * Result key a fragment sets to ask this activity to start the scanner.
     */
    public static final String NOTIFY_HOST_ACTIVITY_START_SCANNER = "NOTIFY_HOST_ACTIVITY_START_SCANNER";
    /**
     * Result key under which this activity passes the scan request on.
     */
    public static final String NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER = "NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER";

    private ScanGoConfig config;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scango_tabs);
        String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        setTitle(config.getTitle());
        setBackgroundColor();
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);

        FragmentTabAdapter adapter = new FragmentTabAdapter(this);
        // Added first, so the basket is always page 0, which the scanner forwarding below relies
        // on when it selects tab 0.
        adapter.addFragment(new BasketFragment());
        // Tabs are added in the same order as the pages, so a tab's position is its page index.
        tabLayout.addTab(tabLayout.newTab().setText(config.getTitle()));
        String shoppingList = config.getShoppingListFeatureName();
        // Needs both the enabled flag and a non-empty module name; otherwise only the basket page
        // exists and the tab bar is hidden.
        if (config.getShoppingListEnabled() && !TextUtils.isEmpty(shoppingList)) {
            ShoppingListFragment list = new ShoppingListFragment();
            Bundle args = new Bundle();
            args.putString("CALLER_FEATURENAME", shoppingList);
            // The list also receives the ScanGo module name under its own key, beside its own
            // module name.
            args.putString("CALLER_SCANGO_FEATURENAME", featureName);
            list.setArguments(args);
            adapter.addFragment(list);
            tabLayout.addTab(tabLayout.newTab().setText(new de.rennemex.mlfbase.utility.config.ConfigModuleWrapper(shoppingList).getTitle()));
        } else {
            tabLayout.setVisibility(android.view.View.GONE);
        }
        // Swiping is disabled, so the pager moves only when a tab is selected.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(adapter);
        tabLayout.setTabTextColors(config.getShoppingListTabInactiveFontColor(), config.getShoppingListTabActiveFontColor());
        tabLayout.setBackgroundColor(config.getShoppingListTabInactiveBackColor());
        tabLayout.setSelectedTabIndicatorColor(config.getShoppingListTabActiveBackColor());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position maps straight to the page index because tabs and pages were
                // added in the same order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Registered with this activity as lifecycle owner, so results are delivered only while it
        // is at least started, and the listener is removed when it is destroyed.
        getSupportFragmentManager().setFragmentResultListener(NOTIFY_HOST_ACTIVITY_START_SCANNER, this, (requestKey, bundle) -> {
            // Selecting tab 0 moves the pager to the basket through the tab listener before the
            // request is passed on.
            TabLayout.Tab basket = tabLayout.getTabAt(0);
            if (basket != null) {
                basket.select();
            }
            // The incoming bundle is passed on unchanged under the child key.
            getSupportFragmentManager().setFragmentResult(NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER, bundle);
        });
    }
}
