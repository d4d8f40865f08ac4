/*
 * Shows one module's articles through FilteredListArticleListAdapter, which is given this module's
 * own preferences file holding the chosen filters. When createListView finds no data, onCreate
 * either asks the data service worker for the module (if online) and waits, or shows a
 * NoDataFragment (if offline). In the waiting case, dataLoaded builds the list once a matching
 * ModuleDataLoadEvent arrives. The filter menu item depends on the adapter existing, so building
 * the list also rebuilds the menu. Search text goes to the adapter's filter, while the filter
 * dialog writes the preference and requeries the adapter.
 */
package de.rennemex.mlfbase.features.filteredlist_article;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.filteredlist_article.adapter.FilteredListArticleListAdapter;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * The articles of a module in alphabetical sections with search, the A-Z index and category
 * filters: the filter dialog keeps the chosen FilterValues (1-based, as "[1, 3]") in the
 * preference "selectedfilters", and the articles of those categories are left out.
 */
public class FilteredListArticleActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener {
    private String featureName;
    private FilteredListArticleListAdapter adapter;
    private SharedPreferences prefs;
    private ProgressBarHandler progressDialog;
    /**
     * True only while this screen waits for data it requested. dataLoaded ignores every event
     * otherwise, so unrelated loads never rebuild the list.
     */
    private boolean listen;

    private ConfigModule getModule() {
        return PEConfigReader.getModuleByString(featureName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setContentView(R.layout.activity_filteredlistarticle);
        setTitle(getModule().getString("Title"));
        setBackgroundColor();
        // Each module gets its own preferences file, so each module keeps its own filter
        // selection.
        prefs = getSharedPreferences("FilteredListArticle_" + featureName, Context.MODE_PRIVATE);
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.FilteredListArticle_Overview_ScreenSuffix, config.getTitle());
        try {
            // createListView throws NoDataException when there is nothing to show, which decides
            // between loading the data and showing the empty screen.
            createListView();
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                // The flag is set before the worker starts, so the load event it leads to is
                // accepted by dataLoaded.
                listen = true;
                progressDialog = new ProgressBarHandler(this);
                progressDialog.show();
                ServiceWorkerUtils.startPeDataServiceWorker(featureName, Feature.FilteredList_Article.name());
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    private void createListView() throws NoDataException {
        adapter = new FilteredListArticleListAdapter(featureName, prefs, App.getInstance().kioskModeActive);
        // Rows are loaded according to the stored filter selection before the list view receives
        // the adapter.
        adapter.requeryTable(false);
        ACKListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        LinearLayout searchContainer = findViewById(R.id.searchbar_container);
        SearchViewUtils.initSearch(this, searchContainer, findViewById(R.id.searchbar));
        listView.setTextFilterEnabled(true);
        ((LexiconTableSidebar) findViewById(R.id.sideBar)).setListView(listView);
        // Rebuilds the menu now that the adapter exists; onCreateOptionsMenu adds the filter item
        // only in that case.
        invalidateOptionsMenu();
    }

    /**
     * The module's data arrived after the screen asked for it.
     */
    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        // The event may be posted from another thread, so the listen check and the view work both
        // run on the UI thread.
        runOnUiThread(() -> {
            if (!listen) {
                return;
            }
            // An event without a model is accepted for any module, but one with a model must name
            // this screen's featureName.
            if (event.model != null && !(event.model.getFeatureName().equals(featureName))) {
                return;
            }
            // The flag is cleared before building, so a second matching event cannot build the
            // list again.
            listen = false;
            progressDialog.hide();
            try {
                createListView();
            } catch (NoDataException e) {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter item is added only once the list exists and the module configures at least
        // one FilterValue.
        if (adapter != null && !getModule().getStringList("FilterValues").isEmpty()) {
            menu.add(Menu.NONE, R.id.action_filter, Menu.NONE, getModule().getString("FilterTitle"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The positions (1-based) of the FilterValues kept in the preference. */
    List<Integer> selectedFilters() {
        List<Integer> selected = new ArrayList<>();
        // Parses the text List.toString wrote. "[1, 3]" loses its brackets, splits into "1" and "
        // 3", and yields 1 and 3. A missing value or "[]" leaves one empty part, which is skipped,
        // giving an empty list.
        for (String part : prefs.getString("selectedfilters", "").replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                selected.add(Integer.parseInt(part.trim()));
            }
        }
        return selected;
    }

    private void showFilterDialog() {
        List<String> values = getModule().getStringList("FilterValues");
        List<Integer> selected = selectedFilters();
        boolean[] checked = new boolean[values.size()];
        for (int i = 0; i < checked.length; i++) {
            // The checked array is 0-based while stored values are 1-based, so a stored 3 checks
            // the third value at index 2.
            checked[i] = selected.contains(i + 1);
        }
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        new AlertDialog.Builder(this)
                .setTitle(getModule().getString("FilterTitle"))
                .setMultiChoiceItems(values.toArray(new String[0]), checked, (dialog, which, isChecked) -> {
                    // Keeps the array in step with the dialog so OK reads the final choice. Cancel
                    // writes nothing, which discards the changes.
                    checked[which] = isChecked;
                    GA.trackEvent(config.getTitleAnalytics() + " " + MLFGaIntStrings.FilteredListArticle_Filter_Category,
                            isChecked ? MLFGaIntStrings.FilteredListArticle_Filter_Action_Activated : MLFGaIntStrings.FilteredListArticle_Filter_Action_Deactivated,
                            values.get(which));
                })
                .setPositiveButton(appConfig.getOkButtonText(), (dialog, which) -> {
                    List<Integer> chosen = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            chosen.add(i + 1);
                        }
                    }
                    // Stored in List.toString form, for example "[1, 3]", which is exactly what
                    // selectedFilters parses.
                    prefs.edit().putString("selectedfilters", chosen.toString()).apply();
                    // Requeries with the new preference, then notifies the list so it redraws the
                    // changed rows.
                    adapter.requeryTable(false);
                    adapter.notifyDataSetChanged();
                })
                .setNegativeButton(appConfig.getCancelButtonText(), null)
                .show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // The adapter is reinitialised before every filter run. Before the list exists,
            // adapter is null and typing changes nothing.
            adapter.reinit();
            adapter.getFilter().filter(newText);
            // Clearing the search is not tracked; only non-empty text goes to analytics.
            if (!newText.isEmpty()) {
                GA.trackEvent(new ConfigModuleWrapper(featureName).getTitleAnalytics(), MLFGaIntStrings.FilteredListArticle_Search_Category, newText);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog exists only when data was requested. This hides a still-shown progress
        // bar if the screen closes before the data arrives.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }
}
