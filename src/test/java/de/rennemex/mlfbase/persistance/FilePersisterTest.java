/*
 * Checks that a string persisted under a key is still readable after the FilePersister singleton
 * is discarded, that a second write replaces the first, and that a key never written reads as
 * null.
 */
package de.rennemex.mlfbase.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The configuration and the app-start answer kept in the app's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePersisterTest {

    @Test
    public void configurationOutlivesTheInstance() throws Exception {
        assertNull(FilePersister.getInstance().readString("CACHE_CONFIG"));
        FilePersister.getInstance().persistString("{\"App\":{}}", "CACHE_CONFIG");
        FilePersister.getInstance().persistString("{\"App\":{\"PushEnabled\":true}}", "CACHE_CONFIG");

        // Clearing the static instance field by reflection forces getInstance to build a new
        // object, so the old one cannot serve the read below.
        Field instance = FilePersister.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        assertEquals("{\"App\":{\"PushEnabled\":true}}", FilePersister.getInstance().readString("CACHE_CONFIG"));
        assertNull(FilePersister.getInstance().readString("CACHE_APPSTART"));
    }
}
