/*
 * Shows one dashboard page as a three-column grid of icons. The icon list comes from
 * PEConfigReader for the pageIndex stored in the fragment's arguments. Spacing and side padding
 * all use the configured margin percent of the device width. A ChatMessageReceivedEvent, delivered
 * through the Otto @Subscribe method once the fragment is registered on a bus, invalidates the
 * grid so its items are redrawn.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.dashboard.fragments.adapters.DashboardPageImagesAdapter;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.util.List;

public class DashboardPageFragment extends BaseFragment implements
        View.OnClickListener {


    private DashboardPageImagesAdapter adapter;
    private View view;

    private TextView infoText;

    /**
     * Stores the page index in the arguments Bundle, which onCreateView reads. A fragment created
     * with the plain constructor has no arguments and fails there.
     */
    public static DashboardPageFragment newInstance(int pageIndex) {
        DashboardPageFragment f = new DashboardPageFragment();
        Bundle b = new Bundle();
        b.putInt("pageIndex", pageIndex);
        f.setArguments(b);
        return f;
    }

    public static DashboardPageFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard_page, container, false);

        GridView page = (GridView) view
                .findViewById(R.id.fragment_dashboard_page_page);
        // The same margin value is used for vertical and horizontal spacing and for the left and
        // right padding; top and bottom padding stay 0.
        page.setVerticalSpacing(App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent()));
        page.setHorizontalSpacing(App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent()));
        page.setNumColumns(3);
        page.setPadding(
                App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent()),
                0,
                App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent()),
                0);

        Logger.LogDebug("DashboardPageFragment: onCreateView()");

        List<String> icondata = PEConfigReader.getDashboardIcons(getArguments().getInt("pageIndex"), getActivity());

        adapter = new DashboardPageImagesAdapter(getActivity(), icondata, getArguments().getInt("pageIndex"));

        page.setAdapter(adapter);

        infoText = (TextView) view.findViewById(R.id.info_window);
        // The info window starts hidden.
        infoText.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.Log("DashboardPageFragment: onResume()");
    }

    @Override
    public void onClick(View v) {}

    /**
     * Skips the refresh when the activity is gone or finishing. Otherwise notifyDataSetInvalidated
     * makes the grid rebuild its item views from the adapter.
     */
    @Subscribe
    public void updateBadge(ChatMessageReceivedEvent e) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            adapter.notifyDataSetInvalidated();
        }
    }
}
