package de.rennemex.mlfbase.features.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.flyer.fragment.FlyerDetailSlideshowFragment;

/**
 * The flyer's page thumbnails, and a tap opening that page.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyerTest {
    private BackendStandIn backend;
    private AppRun run;

    @Before
    public void startToDashboard() throws Exception {
        backend = BackendStandIn.startDefault();
        run = new AppRun();
        run.launchToDashboard();
    }

    @After
    public void stop() {
        run.close();
        backend.close();
    }

    @Test
    public void thumbnailOpensItsPage() throws Exception {
        FlyerActivity flyer = run.start(FlyerActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Prospekt"));
        GridView grid = flyer.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRun.idle();
        assertTrue(flyer.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FlyerDetailSlideshowFragment);
        ViewPager pages = flyer.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }
}
