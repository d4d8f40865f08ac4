/*
 * Runs the whole app against the local backend. Before each test it starts the backend, flags the
 * install as a test device, launches the app and follows it to the dashboard; afterwards it closes
 * both. Push messages are built as data bundles and handed straight to a freshly created
 * ACKFirebaseMessagingService through onMessageReceived. The tests then check the PushModel table,
 * the posted notifications, the dialog shown when the pushed module opens, and the push portal
 * request recorded by the backend.
 */
package de.rennemex.mlfbase.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.ACKFirebaseMessagingService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.imprint.ImpressumActivity;

/**
 * Push messages handed to the app's messaging service as FCM hands them, and the portal
 * registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendStandIn backend;
    private AppRun run;

    @Before
    public void startToDashboard() throws Exception {
        backend = BackendStandIn.startDefault();
        run = new AppRun();
        // The test-device flag is written before launch, because the portal request checked below
        // is expected to carry the Testgeraet tag.
        App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, true).commit();
        run.launch();
        run.follow(DashboardActivity.class, 20_000);
        AppRun.settle(1000);
    }

    @After
    public void stop() {
        run.close();
        backend.close();
    }

    /**
     * Builds a push's data payload for the given module and title, with an empty featureItemId,
     * creates the service through Robolectric's lifecycle and delivers the message directly; idle
     * lets the posted work finish.
     */
    private static void push(String module, String title) {
        Bundle data = new Bundle();
        data.putString("peack-feature", module);
        data.putString("peack-title", title);
        data.putString("peack-message", "Neuigkeiten im " + module);
        data.putString("featureItemId", "");
        ACKFirebaseMessagingService service = Robolectric.buildService(ACKFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        AppRun.idle();
    }

    @Test
    public void pushIsKeptOncePerModuleNotifiesOpensTheModuleAndItsDialogShowsOnce() throws Exception {
        // Two pushes for the same module must leave one stored row and one notification, on the
        // NotificationService channel.
        push("Impressum", "Erste");
        push("Impressum", "Zweite");
        PushModelDao dao = App.getInstance().getDaoSession().getPushModelDao();
        assertEquals(1, dao.queryBuilder().where(PushModelDao.Properties.FeatureName.eq("Impressum")).count());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("NotificationService", shadowOf(notifications).getAllNotifications().get(0).getChannelId());

        // the push opens its module on top of the dashboard; the next screen shows the message once
        run.follow(ImpressumActivity.class, 5_000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must carry the second push's title, so the kept row is expected to hold the
        // newer push.
        assertEquals("Zweite", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog must set dialogOpened on the stored row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(dao.queryBuilder().where(PushModelDao.Properties.FeatureName.eq("Impressum")).unique().getDialogOpened());

        // Resetting the recorded dialogs first means that a null below shows the reopened screen
        // raised no new dialog.
        ShadowAlertDialog.reset();
        run.start(ImpressumActivity.class, new android.content.Intent().putExtra("CALLER_FEATURENAME", "Impressum"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void portalReceivesTheTokenWithTheTestDeviceTag() {
        // Looks through the recorded requests for the portal call with a token and the Android and
        // Testgeraet tags; the full request list serves as the failure message.
        assertTrue(backend.getRequests().toString(), backend.getRequests().stream()
                .anyMatch(r -> r.startsWith("GET /PushService.ashx?Token=") && r.contains("Tags=Android,Testgeraet")));
    }
}
