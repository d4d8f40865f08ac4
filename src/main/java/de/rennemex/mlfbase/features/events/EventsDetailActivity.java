package de.rennemex.mlfbase.features.events;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.features.generic.activities.ListDetailsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;

/**
 * One event of the Events list. The list passes the row (SELECTEDINDEX) of its current events,
 * which are found again here by the same validity rule to get the event's guid.
 */
public class EventsDetailActivity extends ListDetailsDetailActivity {

    public EventsDetailActivity() {
        super(Feature.Events);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!intent.hasExtra("ARTICLEGUID")) {
            String featureName = intent.getStringExtra("CALLER_FEATURENAME");
            JsonArray events = JsonUtils.cleanUpExpiredItems(CacheUtil.getFeatureOrNull(Feature.Events, featureName), featureName, "ValidFromField", "ValidUntilField");
            intent.putExtra("ARTICLEGUID", JsonUtils.getArticleGuid(events, intent.getIntExtra("SELECTEDINDEX", 0)));
        }
        super.onCreate(savedInstanceState);
    }
}
