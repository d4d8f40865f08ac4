package de.rennemex.mlfbase.features.ask_the_expert;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The experts of an AskTheExpert module, as a list; a tap opens the expert to ask a question.
 */
public class AskTheExpertListActivity extends ListActivity {

    public AskTheExpertListActivity() {
        super(Feature.AskTheExpert);
    }

    /**
     * Otto ignores the superclass's subscriber methods, so the event is taken here.
     */
    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        super.dataLoaded(event);
    }
}
