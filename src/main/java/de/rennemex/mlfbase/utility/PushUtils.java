package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;

/**
 * Push helpers: whether notifications may be shown, and the broadcast that lets the visible
 * activity show a waiting push message.
 */
public class PushUtils {

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled();
    }

    /**
     * Asks the PushBroadcastReceiver of the activity to show the first unopened push message.
     */
    public static void startPushBroadcast(Activity activity) {
        Intent intent = new Intent(PushBroadcastReceiver.ACTION_SHOWPUSHDIALOG);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }
}
