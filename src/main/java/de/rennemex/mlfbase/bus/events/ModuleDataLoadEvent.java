package de.rennemex.mlfbase.bus.events;

import de.rennemex.mlfbase.CacheModel;

/**
 * Posted when the data of one module has been loaded
 */
public class ModuleDataLoadEvent {
    /**
     * The module's cache row; null when nothing could be loaded.
     */
    public CacheModel model;

    public ModuleDataLoadEvent(CacheModel model) {
        this.model = model;
    }
}
