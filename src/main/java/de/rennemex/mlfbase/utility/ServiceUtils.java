/*
 * Holds the id, name and notification id for a foreground-service notification channel, and small
 * service helpers. sendRegistrationToServer runs a push-registration call on a new thread, but
 * only when NetworkStateUtil reports the device online. shouldProcessInForeground always returns
 * true.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;

import de.rennemex.mlfbase.service.GooglePushMobilePortalService;

public class ServiceUtils {
    public static String FOREGROUND_SERVICE_CHANNEL_ID = "DataService";
    public static String FOREGROUND_SERVICE_CHANNEL_READABLE_NAME = "Hintergrundaktualisierung";
    public static int FOREGROUND_SERVICE_NOTIFICATION_ID = 999;
    public static boolean shouldProcessInForeground(){
        return true;
    }
    public void sendRegistrationToServer(Context context) {
        // wir erstellen einen neuen Task der die Registrierung am Server durchführt
        if (NetworkStateUtil.isOnline(context)) {
            // A plain background thread keeps the network call off the caller's thread. When
            // offline, nothing is started and no retry is scheduled here.
            Thread thread = new Thread(() -> new GooglePushMobilePortalService().registerGooglePushByMobilePortal());
            thread.start();
        }
    }
    public static void stopService(Context context, Intent service){
        context.stopService(service);
    }
}
