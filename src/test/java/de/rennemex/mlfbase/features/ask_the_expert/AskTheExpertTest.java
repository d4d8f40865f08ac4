/*
 * Follows one question from a customer's app to an expert's inbox on a kiosk, against a backend
 * started fresh before each test and closed after it. The first AppRun asks through the question
 * dialog of expert article e-1 and waits until the backend has recorded the message. The second
 * run, with kiosk mode written to the preferences before launch, lists the experts, opens the
 * first inbox and finds that question. Swipes on the inbox adapter set tags, each of which the
 * test waits to see in the backend before the next, and a Delete push through the messaging
 * service empties the list.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.ACKFirebaseMessagingService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.ask_the_expert.adapter.AskTheExpertDashboardDetailAdapter;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;

/**
 * A customer asks an expert; the expert's inbox on a kiosk shows, tags and drops the question.
 */
@RunWith(RobolectricTestRunner.class)
public class AskTheExpertTest {
    /**
     * Lives across both app runs of the test, so the kiosk run sees the message that the first run
     * sent.
     */
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.startDefault();
    }

    @After
    public void stop() {
        backend.close();
    }

    @Test
    public void askedQuestionReachesTheExpertsKioskInboxWhereSwipesTagItAndAPushDeletesIt() throws Exception {
        try (AppRun run = new AppRun()) {
            run.launchToDashboard();
            AskTheExpertDetailActivity expert = run.start(AskTheExpertDetailActivity.class, new Intent()
                    .putExtra("CALLER_FEATURENAME", "Experten").putExtra("ARTICLEGUID", "e-1"));
            shadowOf(expert).clickMenuItem(R.id.action_ask_question);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(question).getView()).setText("Ist Dinkel gesünder als Weizen?");
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.waitFor(() -> !backend.getChatMessages().isEmpty(), 10_000));
            // The question is addressed to ReceiverId E1.
            assertEquals("E1", backend.getChatMessages().get(0).get("ReceiverId").getAsString());
        }

        try (AppRun kiosk = new AppRun()) {
            // The kiosk flag is written before the launch, so the app starts in kiosk mode.
            App.preferences.edit().putBoolean(App.KioskEnabledKey, true).commit();
            kiosk.launchToDashboard();
            AskTheExpertDashboardListActivity experts = kiosk.start(AskTheExpertDashboardListActivity.class, new Intent()
                    .putExtra("CALLER_FEATURENAME", "KioskExpertenpostfach"));
            ListView expertList = experts.findViewById(R.id.list);
            // Two experts are listed once loaded; the first row opens its inbox.
            assertTrue(AppRun.waitFor(() -> expertList.getChildCount() == 2, 10_000));
            expertList.getChildAt(0).performClick();
            AskTheExpertDashboardDetailActivity inbox = kiosk.follow(AskTheExpertDashboardDetailActivity.class, 5_000);
            ListView list = inbox.findViewById(R.id.list);
            assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 1, 10_000));
            // The adapter holds ChatMessage items; the only one is the question sent by the first
            // run.
            ChatMessage shown = (ChatMessage) list.getAdapter().getItem(0);
            assertEquals("Ist Dinkel gesünder als Weizen?", shown.getMessage());

            // right marks, left then archives; both reach the service
            AskTheExpertDashboardDetailAdapter adapter = (AskTheExpertDashboardDetailAdapter) list.getAdapter();
            adapter.onSwipeRight();
            // The tag changes on the shown message at once, while the request to the backend
            // finishes later.
            assertEquals("Marked", shown.getTag());
            // the two requests run side by side, so the next swipe waits until the first has landed
            assertTrue(AppRun.waitFor(() -> "Marked".equals(backend.getChatMessages().get(0).get("Tag").getAsString()), 10_000));
            adapter.onSwipeLeft();
            assertEquals("Archived", shown.getTag());
            assertTrue(AppRun.waitFor(() -> "Archived".equals(backend.getChatMessages().get(0).get("Tag").getAsString()), 10_000));

            Bundle data = new Bundle();
            data.putString("peack-type", "AskTheExpert");
            // The push names the message by its ID as featureItemId, together with type
            // AskTheExpert and action Delete.
            data.putString("peack-featureItemId", String.valueOf(shown.getID()));
            data.putString("peack-action", "Delete");
            // The service is built, created and handed the message directly, as the messaging
            // platform would deliver it.
            Robolectric.buildService(ACKFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
            AppRun.idle();
            // After idling, the open inbox no longer lists the deleted message.
            assertEquals(0, list.getAdapter().getCount());
        }
    }
}
