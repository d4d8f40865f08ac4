/*
 * Reads analytics settings (tracking id, Matomo server and site id, dispatch interval) from the
 * feature's module on each call.
 */
package de.rennemex.mlfbase.utility.config;

public class AnalyticsConfig extends BaseConfig {

    public AnalyticsConfig(String featureName) {
        super(featureName);
    }

    public String getTrackingId() {
        return module.getString("TrackingId");
    }

    public String getMatomoServerUrl() {
        return module.getString("MatomoServerUrl");
    }

    public int getMatomoSiteId() {
        return module.getInt("MatomoSiteId");
    }

    /**
     * The key read is DispatchInterval; no code here converts units, so seconds is stated only by
     * the method name.
     */
    public int getDispatchIntervalInSeconds() {
        return module.getInt("DispatchInterval");
    }
}
