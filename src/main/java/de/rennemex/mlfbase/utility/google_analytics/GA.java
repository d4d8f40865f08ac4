/*
 * Reads analytics settings from the app's configuration into static fields, fills in defaults and
 * starts the app's Matomo tracker, then replays messages already held in messages. trackView and
 * trackEvent send only while enabled is true, and the matomo methods send only when the app
 * returns a tracker. Screen paths sit under a base URL made from the app's API key. resetGa turns
 * sending off again.
 */
package de.rennemex.mlfbase.utility.google_analytics;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

public class GA {
    private static final String matomoDefaultServerUrl = "https://analytics.example/matomo.php";    // Standard für den Server, falls nicht angegeben
    private static final int matomoDefaultSiteId = 1;    // Standard Site-Id, falls nicht angegeben
    private static final String matomoBaseUrl = String.format("https://%s", App.getInstance().APIKey.toLowerCase());
    public static String featureTitle;
    public static String screenName;
    public static String screenTitle;
    public static boolean enabled;

    // Variablen der Config
    public static String matomoServerUrl;
    public static int matomoSiteId;
    public static int matomoDispatchInterval;
    public static List<MatomoMessage> messages = new ArrayList<>();

    /**
     * Returns the app's tracker.
     */
    private static Tracker getTracker() {
        return App.getInstance().getTracker();
    }

    public static void initialize() {
        AnalyticsConfig matomoConfig = new AnalyticsConfig(PEConfigReader.getFirstFeatureName(Feature.GoogleAnalytics));

        // With no configuration, tracking stays off, the tracker is not started and queued
        // messages stay in the list.
        if (!matomoConfig.Exists()) {
            enabled = false;
            return;
        } else {
            if (messages == null) {
                // Leere Liste fuer Messages erstellen
                messages = new ArrayList<>();
            }
        }

        // Wenn es eine pe-Config gibt, dann die Variablen holen
        enabled = matomoConfig.isEnabled();
        matomoServerUrl = matomoConfig.getMatomoServerUrl();
        matomoSiteId = matomoConfig.getMatomoSiteId();
        matomoDispatchInterval = matomoConfig.getDispatchIntervalInSeconds();

        // An empty or null URL falls back to the default, and a site id of 0 or less falls back to
        // 1.
        if (TextUtils.isEmpty(matomoServerUrl))
            matomoServerUrl = matomoDefaultServerUrl;

        if (matomoSiteId < 1)
            matomoSiteId = matomoDefaultSiteId;

        // Matomo Tracker initialisieren
        App.getInstance().initTracker();

        trackerInitialized();
    }

    public static void resetGa() {
        enabled = false;
        matomoServerUrl = null;
    }

    /**
     * featureName is not used, and featureTitle becomes the screen path segment.
     */
    public static void trackView(String featureName, String featureTitle, String screenTitle) {
        if (enabled) {
            matomoTrackView(featureTitle, screenTitle);
        }
    }

    public static void trackEvent(String eventCategory, String eventAction, String eventTitle) {
        if (enabled) {
            matomoTrackEvent(eventCategory, eventAction, eventTitle);
        }
    }

    /**
     * Send an event to Matomo.
     */
    public static void matomoTrackEvent(String eventCategory, String eventAction, String eventTitle) {
        if (getTracker() != null) {
            TrackHelper.track()
                    .event(eventCategory, eventAction)
                    .name(eventTitle)
                    .path(matomoBaseUrl)
                    .with(getTracker());
        }
    }

    /**
     * Send a view to Matomo.
     */
    public static void matomoTrackView(String screenName, String viewTitle) {
        if (getTracker() != null) {
            TrackHelper.track().screen(String.format("%s/%s", matomoBaseUrl, screenName))
                    .title(viewTitle)
                    .with(getTracker());
        }
    }

    private static void trackerInitialized() {
        // Without a tracker, the messages are kept for a later call. Otherwise each is replayed
        // through the enabled check, so all are dropped unsent when tracking is off, and the list
        // is then replaced.
        if (!messages.isEmpty() && getTracker() != null) {
            for (MatomoMessage matomoMessage : messages) {
                if (matomoMessage.isEvent) {
                    GA.trackEvent(matomoMessage.EventCategory, matomoMessage.EventAction, matomoMessage.EventTitle);
                } else {
                    // The message's screen name fills the featureTitle slot.
                    GA.trackView(matomoMessage.ViewFeatureName, matomoMessage.ViewScreenName, matomoMessage.ViewScreenTitle);
                }
            }

            messages = new ArrayList<>();
        }
    }
}
