/*
 * Robolectric tests that start the flyer activity on the sample data prepared by the
 * AppRun.AtDashboard rule, then check its thumbnail grid, the slideshow a thumbnail opens and the
 * image requests the backend receives. Each test starts FlyerActivity itself with "Prospekt" in
 * CALLER_FEATURENAME. The two later tests first alter the cached articles with
 * AppRun.changeCachedArticles, and they do it before the start so the activity reads the altered
 * data.
 */
package de.rennemex.mlfbase.features.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.flyer.fragment.FlyerDetailSlideshowFragment;

/**
 * The flyer's page thumbnails, and a tap opening that page.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyerTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Test
    public void thumbnailOpensItsPage() throws Exception {
        FlyerActivity flyer = app.run.start(FlyerActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Prospekt"));
        GridView grid = flyer.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is the second of the three thumbnails. The click must put the slideshow into
        // R.id.fragment, with a pager that holds all three pages and opens on that same index 1
        // rather than on the first page.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRun.idle();
        assertTrue(flyer.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FlyerDetailSlideshowFragment);
        ViewPager pages = flyer.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void aPageWithoutAnImageIsLeftOut() throws Exception {
        // The change leaves one page without an image. The grid must then drop from three
        // thumbnails to two rather than show an empty one.
        AppRun.changeCachedArticles("Seite", "flyer-2", JsonNull.INSTANCE);
        FlyerActivity flyer = app.run.start(FlyerActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Prospekt"));
        GridView grid = flyer.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void anImageWhoseNameHasASpaceIsAskedForOnceEncoded() throws Exception {
        AppRun.changeCachedArticles("Seite", "flyer-2", new JsonPrimitive("flyer 2"));
        app.run.start(FlyerActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Prospekt"));
        // Passes when any recorded request asks for "flyer%202", meaning the space was encoded
        // exactly once as %20; a doubly encoded name would not match. The request list is the
        // failure message, and waitFor polls for up to 10,000 ms.
        assertTrue(app.backend.getRequests().toString(), AppRun.waitFor(() -> app.backend.getRequests().stream()
                .anyMatch(r -> r.startsWith("GET /images?id=flyer%202&")), 10_000));
    }
}
