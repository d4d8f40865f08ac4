/*
 * Fetches the Firebase Cloud Messaging token, caches it in app-private SharedPreferences together
 * with the app's versionCode, and hands it to a listener with a flag saying whether it differs
 * from the cached value. startRegistration asks Firebase asynchronously. On failure it falls back
 * to the cached id from getRegistrationId. On success it compares the new token with the cache,
 * stores it, then notifies. A cached id saved under another versionCode reads as empty, so after
 * an app update the next fetched token is reported as changed.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import de.rennemex.mlfbase.App;

public class GCMUtil {

    private static GCMUtil instance = null;

    /**
     * the cached registration id in the SharedPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * the current app version stored in the SharedPreferences.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static GCMUtil getInstance() {
        if (instance == null) {
            instance = new GCMUtil();
        }
        return instance;
    }

    /**
     * Gets the registered Google Cloud Messaging-Registration-ID
     * we need this key to send a notification to the User over the Google
     * Messaging-Dienstes
     */
    public void startRegistration(final FirebaseResultListener listener) {

        FirebaseOptions options = FirebaseApp.getInstance().getOptions();

        // This check only logs a hint showing the key's last four characters; the token request
        // below runs whether or not the suffix matches.
        if (!options.getApiKey().endsWith("HWHG3I")) {
            Logger.LogError("--------------- API KEY IS WRONG: " + "AIza..." + options.getApiKey().substring(options.getApiKey().length() - 4));
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Logger.LogWarning("--------------- Fetching FCM registration token failed: " + task.getException());
                // The listener gets the cached id, or "" when none is cached or it is stale, with
                // isNewRegistration false.
                String registrationId = getRegistrationId(App.getInstance());
                if (listener != null) {
                    listener.notify(registrationId, false);
                }
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            String cachedRegistrationId = getRegistrationId(App.getInstance());
            // Example: token "B" with cache "" or "A" gives true; token "B" with cache "B" gives
            // false; an empty token always gives false.
            boolean hasChangedRegistrationId = !TextUtils.isEmpty(token) &&
                    (TextUtils.isEmpty(cachedRegistrationId) || !token.equals(cachedRegistrationId));

            // The token is stored even when unchanged, which also refreshes the saved versionCode.
            storeRegistrationId(App.getInstance(), token);

            if (listener != null) {
                listener.notify(token, hasChangedRegistrationId);
            }
        });
    }

    public void storeRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCMUtil", "Saving FCM token on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the values are saved before the listener is called.
        editor.commit();
    }

    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // A missing id yields "" here, and callers treat that as "nothing cached".
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.LogWarning("GCMUtil : Registration not found in cache.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.LogWarning("GCMUtil : pp version changed.");
            // The stale id is not deleted; the next storeRegistrationId overwrites both the id and
            // the version.
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The context argument is not used; the preferences always come from the App instance
        // under the file name "DashboardActivity".
        return App.getInstance().getSharedPreferences("DashboardActivity", Context.MODE_PRIVATE);
    }

    /**
     * @return Application's {@code versionCode}.
     */
    private static int getAppVersion(Context context) {
        try {
            // Reads versionCode from this app's own package; a NameNotFoundException is rethrown
            // as a RuntimeException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The callback receives the token, or the cached fallback, plus whether it counts as a new
     * registration.
     */
    public interface FirebaseResultListener {
        void notify(String fcmId, boolean isNewRegistration);
    }
}
