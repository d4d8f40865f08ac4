package de.rennemex.mlfbase.bus.events;

/**
 * Posted when bluetooth settings changed
 */
public class BluetoothStateChangedEvent {
    /**
     * True when bluetooth is switched on after the change.
     */
    public boolean isOn;

    public BluetoothStateChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
