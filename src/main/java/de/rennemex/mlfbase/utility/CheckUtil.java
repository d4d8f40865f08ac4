package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.media.AudioManager;

import de.rennemex.mlfbase.App;

/**
 * Checks of the app's and the device's state for notifications.
 */
public class CheckUtil {

    /**
     * True when no activity of the app is in front.
     */
    public static boolean isAppInBackground() {
        return App.getInstance().getTopActivity() == null;
    }

    /**
     * True unless the ringer is silent.
     */
    public static boolean isVibratorOn(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }
}
