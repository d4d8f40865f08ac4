/*
 * Loads the questions addressed to one expert from the survey service and shows them in a list
 * view whose adapter also handles the gestures. The expert id comes from the cached dashboard
 * module data, matched by the ARTICLEGUID extra, and is used for the fetch. While resumed, the
 * activity registers itself with App as the screen activity, and onNewMessage applies incoming
 * pushes to the adapter on the UI thread.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.ask_the_expert.adapter.AskTheExpertDashboardDetailAdapter;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On a kiosk, the questions asked to one expert: a swipe right marks a question, a swipe left
 * archives it, a long press deletes it. New questions arrive by push while the screen is open.
 */
public class AskTheExpertDashboardDetailActivity extends BaseAppCompatActivity {
    /**
     * Minimum horizontal travel, in pixels, between a fling's start and end for it to count as a
     * swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    /**
     * Handed to the adapter at construction; loadQuestions clears it and contains searches it.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private AskTheExpertDashboardDetailAdapter adapter;
    private String featureName;
    private String expertId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_the_expert_dashboard_detail);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        setTitle(config.getTitle());
        setBackgroundColor();
        JsonObject expert = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.AskTheExpertDashboard, featureName),
                getIntent().getStringExtra("ARTICLEGUID"));
        // An unknown guid or a missing cache yields an empty id, which is still sent with the
        // fetch.
        expertId = expert == null ? "" : JsonUtils.getString(expert, "ArticleNumber", "");

        ListView listView = findViewById(R.id.list);
        adapter = new AskTheExpertDashboardDetailAdapter(this, featureName, messages, listView);
        listView.setAdapter(adapter);
        GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling's start event can be null; such flings and those shorter than the
                // minimum are passed on unhandled.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < SWIPE_MIN_DISTANCE) {
                    return false;
                }
                // Example: a start at x 100 and an end at x 300 is a 200-pixel swipe right; from
                // 300 to 100 is a swipe left.
                if (e2.getX() > e1.getX()) {
                    adapter.onSwipeRight();
                } else {
                    adapter.onSwipeLeft();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                adapter.onSwipeLongPress();
            }
        });
        // The detector's result is returned, so events it consumes are not handled further by the
        // list.
        listView.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics(), config.getTitle());
        loadQuestions();
    }

    /**
     * Every question asked to the expert.
     */
    private void loadQuestions() {
        // Without a survey client nothing is fetched and the list stays empty.
        if (App.getInstance().getSurveytRetrofit() == null) {
            return;
        }
        App.getInstance().getSurveytRetrofit().create(MessageService.class)
                .otherMessages(App.getInstance().APIKey, expertId, 0)
                .enqueue(new Callback<OtherMessagesData>() {
                    @Override
                    public void onResponse(Call<OtherMessagesData> call, Response<OtherMessagesData> response) {
                        // Only a success code with a body replaces the list; any other response
                        // leaves the current list as it is.
                        if (ChatHttpStatusCode.isSuccess(response.code()) && response.body() != null) {
                            messages.clear();
                            adapter.add(ChatMessage.mapOthers(response.body().getMessages()));
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<OtherMessagesData> call, Throwable t) {
                        // Failures are only logged; the list is left unchanged.
                        Logger.LogDebug("AskTheExpertDashboardDetailActivity: " + t.getMessage());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App holds this activity only between onResume and onPause.
        App.getInstance().setScreenActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setScreenActivity(null);
    }

    /**
     * A question push: Delete removes the question; any other action adds it, or updates its tag
     * when it is shown already.
     */
    public void onNewMessage(ChatMessage message, Action action) {
        // Pushes may arrive off the UI thread, so every adapter change is posted to it.
        runOnUiThread(() -> {
            if (action == Action.Delete) {
                adapter.remove(message.getID());
            } else if (!adapter.tag(message.getID(), message.getTag()) && !contains(message.getID())) {
                adapter.add(message);
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Linear search of messages by ID.
     */
    private boolean contains(int id) {
        for (ChatMessage m : messages) {
            if (m.getID() == id) {
                return true;
            }
        }
        return false;
    }
}
