/*
 * Builds the branch list from the module named by the featureName argument. The adapter is created
 * first. Only when it finds data are search and the index sidebar switched on or hidden, following
 * the module's two flags. Each change of the search text first calls the adapter's reinit and then
 * runs its filter with the new text.
 */
package de.rennemex.mlfbase.features.branches.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.branches.adapter.BranchesListListAdapter;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;

/**
 * The branches as a list, with search and, when the module groups them, the A-Z index.
 */
public class BranchesListFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * This is null until onCreateView builds it, and it stays null when the module has no data,
     * which is why onQueryTextChange checks it.
     */
    private BranchesListListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branches_list, container, false);
        String featureName = getArguments().getString("featureName");
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        ACKListView listView = view.findViewById(R.id.list);
        LinearLayout searchContainer = view.findViewById(R.id.searchbar_container);
        SearchView searchView = view.findViewById(R.id.searchbar);
        LexiconTableSidebar sidebar = view.findViewById(R.id.sideBar);
        try {
            adapter = new BranchesListListAdapter(featureName);
            listView.setAdapter(adapter);
        } catch (NoDataException e) {
            // Without data the inflated view is returned as is, so the search bar and the sidebar
            // keep their layout defaults.
            return view;
        }
        if (module.getBoolOrDefault("ListSearchEnabled")) {
            SearchViewUtils.initSearch(this, searchContainer, searchView);
            // Turns on the list view's own text filtering as well as the adapter filter that
            // onQueryTextChange drives.
            listView.setTextFilterEnabled(true);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
        if (module.getBoolOrDefault("ListIndexAndGroupingEnabled")) {
            sidebar.setListView(listView);
        } else {
            sidebar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves a submit to the SearchView's default handling, since filtering
        // already happens on every change of the text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Guards against text arriving after onCreateView returned early without an adapter.
        if (adapter != null) {
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }
        return true;
    }
}
