/*
 * Carries the outcome of a configuration load over the bus: whether it failed, whether the config
 * is new, and which init type produced it. The two-argument constructor defaults that type to
 * None.
 */
package de.rennemex.mlfbase.bus.events;

import de.rennemex.mlfbase.bus.PeInitType;

/**
 * Posted when config has been loaded completely
 */
public class ConfigLoadedCompleteEvent {
    public boolean error;
    public boolean newConfig;
    public PeInitType peInitType;

    public ConfigLoadedCompleteEvent(boolean error, boolean newConfig) {
        this.error = error;
        this.newConfig = newConfig;
        this.peInitType = PeInitType.None;
    }

    public ConfigLoadedCompleteEvent(PeInitType peInitType, boolean error, boolean newConfig) {
        this.error = error;
        this.newConfig = newConfig;
        this.peInitType = peInitType;
    }
}
