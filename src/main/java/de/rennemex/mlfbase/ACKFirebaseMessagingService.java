/*
 * Handles Firebase push messages and token updates. Messages with a data payload are copied into
 * an Intent on the main thread and passed to ACKFirebaseMessanger, while empty ones are only
 * logged. A new token is stored, then registration starts on the main thread, and portal
 * registration runs on a background thread when online.
 */
package de.rennemex.mlfbase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.rennemex.mlfbase.service.GooglePushMobilePortalService;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;

import java.util.Map;

public class ACKFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static main-looper handler shared by all instances, so the posted tasks run on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.LogDebug("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.LogDebug("Message data payload: " + remoteMessage.getData());

            sendNotification(remoteMessage);

        } else {
            Logger.LogDebug("Message data payload: NO DATA!!");
        }

    }

    private void sendNotification(RemoteMessage remoteMessage) {
        handler.post(() -> {
            Intent myIntent = new Intent();
            for (Map.Entry<String, String> entry: remoteMessage.getData().entrySet()) {
                // Only the key "featureItemId" is renamed, e.g. {featureItemId=7, title=x} yields
                // extras peack-featureItemId=7 and title=x.
                myIntent.putExtra("featureItemId".equals(entry.getKey()) ? "peack-featureItemId" : entry.getKey(), entry.getValue());
            }

            new ACKFirebaseMessanger().onMessage(App.getInstance(), myIntent);
        });
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        GCMUtil.getInstance().storeRegistrationId(App.getInstance(), s);
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        handler.post(() -> GCMUtil.getInstance().startRegistration((registrationId, registered) -> {
            // The callback's arguments are ignored; the portal request gets its own thread.
            if (NetworkStateUtil.isOnline(this)) {
                new Thread(() -> new GooglePushMobilePortalService().registerGooglePushByMobilePortal()).start();
            }
        }));
    }
}
