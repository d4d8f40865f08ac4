package de.rennemex.mlfbase.bus;

// Init types of push or global events
public enum PeInitType {
    /**
     * Default for config events created without an init type.
     */
    None,
    Azure,
    Cache,
    MobilePortal
}
