package de.rennemex.mlfbase.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Workers and network callbacks post from their own threads, so the bus
 * takes posts from any thread; subscribers that touch views hop to the UI thread themselves.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
