package de.rennemex.mlfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resources that the code reaches by number.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void videoPosterDecodesByItsPinnedId() {
        // features/webapp/WebAppActivity decodes the video poster by this id
        Bitmap poster = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), 2130837573);
        assertNotNull(poster);
        assertEquals("video_poster", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2130837573));
    }
}
