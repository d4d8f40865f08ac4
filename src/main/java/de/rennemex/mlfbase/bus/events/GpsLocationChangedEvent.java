package de.rennemex.mlfbase.bus.events;

/**
 * Posted when Gps Location settings changed
 */
public class GpsLocationChangedEvent {
    /**
     * True when location services are on after the change.
     */
    public boolean isOn;

    public GpsLocationChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
