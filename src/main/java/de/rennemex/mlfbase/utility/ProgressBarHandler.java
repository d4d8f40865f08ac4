/*
 * At construction, puts a full-size FrameLayout over the activity's android.R.id.content view,
 * holding a centered, large, indeterminate ProgressBar that starts hidden. show and hide only
 * switch its visibility. When the context is not an Activity or has no content view, nothing is
 * added and both calls do nothing.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar over the middle of an activity's content, shown and hidden on demand.
 */
public class ProgressBarHandler {
    private ProgressBar progressBar;

    public ProgressBarHandler(Context context) {
        // progressBar stays null on these early returns, which is why show and hide check it.
        if (!(context instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
