package de.rennemex.mlfbase.bus.events;

/**
 * Posted when network state (online/offline) has changed
 */
public class NetworkStateChangedEvent {
    /**
     * True when the device has come online.
     */
    public boolean isOnline;

    public NetworkStateChangedEvent(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
