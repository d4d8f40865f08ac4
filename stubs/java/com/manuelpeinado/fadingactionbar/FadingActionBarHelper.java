// Stand-in for FadingActionBar's FadingActionBarHelper (only an apklib on ActionBarSherlock): a header above
// the content in one scrolling view.
package com.manuelpeinado.fadingactionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Unlike the library, the action bar background is never faded as the header scrolls, and the
 * lightActionBar flag is stored but not read.
 */
public class FadingActionBarHelper {
    private int headerLayout;
    private int contentLayout;
    private boolean lightActionBar;
    private int actionBarBackgroundId;
    private Drawable actionBarBackground;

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

    public FadingActionBarHelper actionBarBackground(int drawableId) {
        actionBarBackgroundId = drawableId;
        return this;
    }

    public FadingActionBarHelper actionBarBackground(Drawable drawable) {
        actionBarBackground = drawable;
        return this;
    }

    // Gives the host's action bar the configured background.
    public void initActionBar(Activity activity) {
        if (actionBarBackground == null && actionBarBackgroundId != 0) {
            actionBarBackground = activity.getDrawable(actionBarBackgroundId);
        }
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        }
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
