/*
 * Holds list config key names and pixel sizes computed once at class load from App.getInstance(),
 * so the App scale and DisplayWidth must be set before this class is first used; later changes are
 * not seen.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;

public class Settings {
    // list params
    public static final String LIST_SEARCH_ENABLED = "ListSearchEnabled";
    public static final String GROUPING_ENABLED = "ListIndexAndGroupingEnabled";
    public static final String LIST_SEARCH_FIELDS = "ListSearchFields";
    public static final String LIST_IMAGE_ENABLED = "ListImageEnabled";
    public static final String LIST_TEXT_FIELD = "ListTextField";
    public static final String LIST_TEXT2_ENABLE = "ListText2Enabled";
    public static final String LIST_TEXT2_FIELD = "ListText2Field";

    public static final String ITEM_TEXT_FIELD = "ItemTextField";
    public static final String ITEM_SORT_FIELD = "ItemSortField";
    public static final String ITEM_SORT_ORDER = "ItemSortOrder";

    // display settings
    static final int SPACING = (int) (7 * App.getInstance().scale);
    static final int MARGIN = (int) (7 * App.getInstance().scale); // Default margin for lists/articles
    /**
     * With DisplayWidth 1080 and scale 2.0, SPACING and MARGIN are 14 each, so the cell is 540 -
     * 14 - 14 = 512; the int casts truncate, so scale 1.5 gives 10, not 10.5.
     */
    public static final int FLYER_CELL_SIZE = (int)(App.getInstance().DisplayWidth*0.5) - SPACING - MARGIN; // Flyer cell size.
    public static final int THUMBNAIL_SIZE = (int) App.getInstance().getResources().getDimension(R.dimen.listitem_thumbnail_size);
    public static final int FLYER_THUMBNAIL_SIZE = (int)(App.getInstance().DisplayWidth/4.0);
}
