package de.rennemex.mlfbase.features.groupedtable.web;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The entries of a grouped web table; a tap opens the entry's web page.
 */
public class GroupedTableWebActivity extends ListActivity {

    public GroupedTableWebActivity() {
        super(Feature.GroupedTable_Web);
    }

    /**
     * Otto ignores the superclass's subscriber methods, so the event is taken here.
     */
    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        super.dataLoaded(event);
    }
}
