// Stand-in for FadingActionBar's FadingActionBarHelper (only an apklib on ActionBarSherlock): a header above
// the content in one scrolling view.
package com.manuelpeinado.fadingactionbar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class FadingActionBarHelper {
    private int headerLayout;
    private int contentLayout;
    private boolean lightActionBar;

    public FadingActionBarHelper headerLayout(int layout) {
        headerLayout = layout;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layout) {
        contentLayout = layout;
        return this;
    }

    public FadingActionBarHelper lightActionBar(boolean light) {
        lightActionBar = light;
        return this;
    }

    public View createView(LayoutInflater inflater) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(inflater.inflate(headerLayout, column, false));
        column.addView(inflater.inflate(contentLayout, column, false));
        scroll.addView(column);
        return scroll;
    }
}
