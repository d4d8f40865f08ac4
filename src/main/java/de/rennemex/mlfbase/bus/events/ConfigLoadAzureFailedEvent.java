package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the configuration could not be loaded from the cache service
 */
public class ConfigLoadAzureFailedEvent {
}
