/*
 * Adds nothing to ListView: its three constructors pass their arguments to the matching ListView
 * ones, so it can be built in code or from layout XML.
 */
package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view.
 */
public class ACKListView extends ListView {

    public ACKListView(Context context) {
        super(context);
    }

    public ACKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACKListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
