/*
 * Sets up the process-wide state that the rest of the app reads through getInstance and the static
 * preferences field, both of which stay null until onCreate has run. onCreate publishes the
 * instance first. It then opens the database session, reads display size and device ids,
 * initializes Firebase and Picasso once, and starts tracking the resumed activity and the default
 * network. The chat and survey Retrofit objects and the Matomo tracker stay null until
 * initChatService, initSurveyService and initTracker are called.
 */
package de.rennemex.mlfbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.squareup.picasso.Picasso;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

import java.util.UUID;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.picasso.PicassoCacheUtils;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: opens the database, knows the device and the app's name at the back end,
 * holds the preference keys, the chat and survey services, the analytics tracker and the
 * activity on top. Its values must exist before any other class of the app loads.
 */
public class App extends Application implements Configuration.Provider {

    public static final String AzureCacheEnabledKey = "AzureCacheEnabled";
    public static final String AzureConfigCacheCurrentHash = "AzureConfigCacheCurrentHash";
    /** Prefix; the feature name (or "App") follows. */
    public static final String AccessControlAcceptedPassword = "AccessControlAcceptedPassword_";
    /** Prefix; the disclaimer text follows. */
    public static final String WasAccessControlAcceptedKey = "WasAccessControlAccepted_";
    public static final String TestDeviceEnabledKey = "TestDeviceEnabled";
    public static final String Setting_GoogleAnalyticsEnabledKey = "Setting_GoogleAnalyticsEnabled";
    public static final String KioskEnabledKey = "KioskEnabled";
    /** Name of the preferences file that holds the install's id and time stamps. */
    public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    public static final String PREF_LAST_UPDATE_EXPIRED_IMAGES = "PREF_LAST_UPDATE_EXPIRED_IMAGES";

    /**
     * Assigned in onCreate; any code that runs earlier sees null.
     */
    public static SharedPreferences preferences;
    public static boolean AccessControlSettingsUpdated = false;

    private static App instance;

    public DaoSession daoSession;
    public String APIKey;
    public String Version;
    public String OsVersion;
    public String PhoneID;
    public String UniqueID;
    public String NotLoggedUserId;
    /**
     * Taken once in onCreate; nothing here updates them later, for example after a rotation.
     */
    public int DisplayWidth;
    public int DisplayHeight;
    public float scale;
    public boolean kioskModeActive;
    public boolean testDeviceModeActive;

    private Retrofit chatRetrofit;
    private Retrofit surveyRetrofit;
    private Tracker tracker;
    private Activity screenActivity;
    private Activity topActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before anything else, so getInstance works for all the setup
        // that follows.
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "mlfbase-db", null);
        // Opens or creates the "mlfbase-db" database synchronously at startup.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayWidth = metrics.widthPixels;
        DisplayHeight = metrics.heightPixels;
        scale = metrics.density;

        APIKey = getString(R.string.api_key);
        try {
            Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Left as an empty string if the package's own info can't be found.
            Version = "";
        }
        OsVersion = Build.VERSION.RELEASE;
        UniqueID = readUniqueId();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both null and "", so a device without ANDROID_ID uses the
        // install id instead.
        PhoneID = TextUtils.isEmpty(androidId) ? UniqueID : androidId;
        NotLoggedUserId = UniqueID;
        testDeviceModeActive = preferences.getBoolean(TestDeviceEnabledKey, false);

        // Initializing only when no Firebase app exists avoids the IllegalStateException that a
        // second default app would raise.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApiKey(getString(R.string.firebase_api_key))
                    .setApplicationId(getString(R.string.firebase_application_id))
                    .setProjectId(getString(R.string.firebase_project_id))
                    .build());
        }
        try {
            // setSingletonInstance fails if the Picasso singleton is already set; that case is
            // only logged.
            Picasso.setSingletonInstance(new Picasso.Builder(this).memoryCache(PicassoCacheUtils.MEMORY_CACHE).build());
        } catch (IllegalStateException e) {
            Logger.LogDebug("Picasso instance already set");
        }

        registerActivityLifecycleCallbacks(new TopActivityTracker());
        watchConnectivity();
    }

    /**
     * The id of this install, made once and kept in the preferences file PREF_UNIQUE_ID.
     */
    private String readUniqueId() {
        SharedPreferences pref = getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        // The first call stores a new random UUID with apply, which writes asynchronously; later
        // calls read the same id back.
        String id = pref.getString(PREF_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(PREF_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /**
     * Posts a NetworkStateChangedEvent whenever the default network comes or goes.
     */
    private void watchConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, no network events are ever posted.
        if (cm == null) {
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                BusProvider.getInstance().post(new NetworkStateChangedEvent(true));
            }

            @Override
            public void onLost(@NonNull Network network) {
                // A lost network doesn't always mean offline, so the event carries what
                // NetworkStateUtil.isOnline reports instead of a fixed false.
                BusProvider.getInstance().post(new NetworkStateChangedEvent(NetworkStateUtil.isOnline(App.this)));
            }
        });
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager uses this default configuration when it initializes itself through
        // Configuration.Provider.
        return new Configuration.Builder().build();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public int getDevicePixelsPercentOfWidth(int percent) {
        // Multiplies before dividing, so a width of 1080 at 33 percent gives 35640 / 100 = 356,
        // with the fraction dropped.
        return DisplayWidth * percent / 100;
    }

    /**
     * Builds the Retrofit of a service; a non-empty app key is sent as its "code" parameter.
     * Answers are handed to the callbacks on the main thread, which may touch views.
     */
    private Retrofit buildRetrofit(String appKey, String url) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (!TextUtils.isEmpty(appKey)) {
            client.addInterceptor(chain -> {
                // Adds code=KEY to every request; "a/b?x=1" becomes "a/b?x=1&code=KEY", with the
                // key URL-encoded.
                HttpUrl withKey = chain.request().url().newBuilder().addQueryParameter("code", appKey).build();
                return chain.proceed(chain.request().newBuilder().url(withKey).build());
            });
        }
        // Retrofit rejects a base URL whose path doesn't end in "/", so the configured url must
        // follow that rule.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client.build())
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public void initChatService(String appKey, String url) {
        // A null or empty url leaves the earlier Retrofit, or null, in place.
        if (TextUtils.isEmpty(url)) {
            Logger.LogWarning("Chat service url is not configured");
            return;
        }
        chatRetrofit = buildRetrofit(appKey, url);
    }

    public void initSurveyService(String appKey, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.LogWarning("Survey service url is not configured");
            return;
        }
        surveyRetrofit = buildRetrofit(appKey, url);
    }

    public Retrofit getChatRetrofit() {
        return chatRetrofit;
    }

    public Retrofit getSurveytRetrofit() {
        return surveyRetrofit;
    }

    /**
     * Creates the Matomo tracker from the values GA read from the GoogleAnalytics module.
     */
    public synchronized void initTracker() {
        // Synchronized with getTracker, so readers see either the old tracker or the complete new
        // one. The GA fields must already be loaded.
        tracker = TrackerBuilder.createDefault(GA.matomoServerUrl, GA.matomoSiteId).build(Matomo.getInstance(this));
        if (GA.matomoDispatchInterval > 0) {
            // The interval is in seconds, so 30 becomes 30000 ms; zero or less keeps the library's
            // default.
            tracker.setDispatchInterval(GA.matomoDispatchInterval * 1000L);
        }
    }

    public synchronized Tracker getTracker() {
        return tracker;
    }

    /** The chat or expert screen that is open, or null. */
    public Activity getScreentActivity() {
        return screenActivity;
    }

    public void setScreenActivity(Activity activity) {
        // The open screen is registered by hand here and is not cleared automatically.
        screenActivity = activity;
    }

    /** The activity that is resumed now, or null. */
    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Only resume and pause matter; the other callbacks do nothing.
     */
    private class TopActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            // The check stops a late pause of an older activity from clearing a newer one that has
            // already resumed.
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
