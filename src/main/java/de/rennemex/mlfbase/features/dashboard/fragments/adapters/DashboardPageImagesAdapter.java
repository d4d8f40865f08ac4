/*
 * Fills the tiles of one dashboard page by mapping each position on the page back to a module name
 * in the global list PEConfigReader.firstLevelModulesWithDashboardIcons, offset by pageIndex times
 * the page size. The icon name comes from the page's own list, with a configured default when no
 * such drawable exists. The texts and text color come from DashboardConfig when it exists, and the
 * first text falls back to the module's Title. Only a Chat module's tile counts unread messages
 * for the badge.
 */
package de.rennemex.mlfbase.features.dashboard.fragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

/**
 * The tiles of one dashboard page: icon, two texts and a badge; a tap opens the module through
 * the access checks. The module's name stands hidden in the last TextView, right after the badge,
 * where the push receiver looks for it.
 */
public class DashboardPageImagesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the icon names for this page only, in the same order as the page's slice of the global
     * module list; getFeatureName relies on that alignment.
     */
    private final List<String> dashboardIcons;
    private final int pageIndex;

    public DashboardPageImagesAdapter(Context context, List<String> dashboardIcons, int pageIndex) {
        this.context = context;
        this.dashboardIcons = dashboardIcons;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return dashboardIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeatureName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String getFeatureName(int position) {
        // Converts a page-relative position into a global index. With 6 per page, position 2 on
        // page 1 reads entry 1 * 6 + 2 = 8.
        return PEConfigReader.firstLevelModulesWithDashboardIcons.get(pageIndex * DashboardConfig.DASHBOARD_MAX_ITEMS + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile still carries a previous module's state, so every text, visibility and
        // listener below is set again on each call.
        View tile = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.fragment_dashboard_page_item, parent, false);
        final String featureName = getFeatureName(position);

        ImageView icon = tile.findViewById(R.id.dashboard_item_icon);
        String iconName = dashboardIcons.get(position);
        // A result of 0 means no drawable has that name. The configured default icon is used
        // instead, or null when no DashboardConfig exists.
        if (DrawableUtil.getDrawableIntByName(iconName) == 0) {
            iconName = DashboardConfig.exists() ? DashboardConfig.getDashboardDefaultIcon() : null;
        }
        DrawableUtil.setImageFromDrawableString(icon, iconName);

        TextView text1 = tile.findViewById(R.id.dashboard_item_text1);
        TextView text2 = tile.findViewById(R.id.dashboard_item_text2);
        String t1 = DashboardConfig.exists() ? DashboardConfig.getDashboardText1(featureName) : null;
        String t2 = DashboardConfig.exists() ? DashboardConfig.getDashboardText2(featureName) : null;
        // A missing or empty configured first text falls back to the module's Title.
        text1.setText(TextUtils.isEmpty(t1) ? PEConfigReader.getModuleByString(featureName).getString("Title") : t1);
        text2.setText(t2);
        text2.setVisibility(TextUtils.isEmpty(t2) ? View.GONE : View.VISIBLE);
        if (DashboardConfig.exists()) {
            int color = DashboardConfig.getDashboardTextColor(featureName);
            // A color of 0 is taken as not configured, and then the texts' color is left as it is.
            if (color != 0) {
                text1.setTextColor(color);
                text2.setTextColor(color);
            }
        }

        TextView badge = tile.findViewById(R.id.dashboard_item_badge);
        // Only a module whose feature is Chat asks ChatUtil for unread messages. Every other tile
        // gets 0, so its badge is hidden.
        int unread = PEConfigReader.getFeature(featureName) == Feature.Chat ? new ChatUtil().getUnreadMessagesCount() : 0;
        badge.setText(String.valueOf(unread));
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        ((TextView) tile.findViewById(R.id.dashboard_item_feature)).setText(featureName);

        // A tap goes through AccessControlHelper with the module name rather than starting the
        // module directly, so the access check applies to every tile.
        tile.setOnClickListener(v -> new AccessControlHelper().startActivityWithCheckedAccess(context, featureName, null));
        return tile;
    }
}
