package de.rennemex.mlfbase.features.ask_the_expert;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * On a kiosk, the experts whose questions arrive in the inbox, as a list.
 */
public class AskTheExpertDashboardListActivity extends ListActivity {

    public AskTheExpertDashboardListActivity() {
        super(Feature.AskTheExpertDashboard);
    }

    /**
     * Otto ignores the superclass's subscriber methods, so the event is taken here.
     */
    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        super.dataLoaded(event);
    }
}
