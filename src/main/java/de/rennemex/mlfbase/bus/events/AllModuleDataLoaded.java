package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the data of every module has been loaded
 */
public class AllModuleDataLoaded {
}
