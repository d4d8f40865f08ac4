// Stand-in for HeaderListView (not served): a ListView over a SectionAdapter.
package com.applidium.headerlistview;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Unlike the library, section headers here scroll away with their rows instead of staying pinned
 * on top.
 */
public class HeaderListView extends RelativeLayout {
    private final ListView listView;

    public HeaderListView(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(SectionAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
