/*
 * Stores one boolean flag in the app's default SharedPreferences: set writes true, remove writes
 * false, and isSet reads it.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.rennemex.mlfbase.App;

public class AllowNotificationPermission {

    private static final String paramCheckNotificationSet = "CHECK_NOTIFICATION_PERM_IS_SET";

    /**
     * Reports false both when the flag was never written and after remove.
     */
    public static boolean isSet() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(paramCheckNotificationSet, false);
    }

    public static void set(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(paramCheckNotificationSet, true).apply();
    }

    /**
     * The key is kept with the value false rather than deleted.
     */
    public static void remove(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(paramCheckNotificationSet, false).apply();
    }

}
