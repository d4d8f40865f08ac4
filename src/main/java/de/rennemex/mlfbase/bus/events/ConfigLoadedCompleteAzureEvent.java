package de.rennemex.mlfbase.bus.events;

/**
 * Posted when Azure initial loading of push configurations have completed.
 */
public class ConfigLoadedCompleteAzureEvent {
    /**
     * Set when loading the push configuration failed.
     */
    public boolean error;
    public boolean newConfig;

    public ConfigLoadedCompleteAzureEvent(boolean error, boolean newConfig) {
        this.error = error;
        this.newConfig = newConfig;
    }
}
