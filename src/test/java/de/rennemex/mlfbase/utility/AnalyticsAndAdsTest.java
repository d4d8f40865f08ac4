/*
 * Runs the app against the local backend up to the dashboard before each test, closes both
 * afterwards, and checks what the app sends and stores. One test looks for the Matomo tracking hit
 * among the backend's recorded requests. One opens the ads dialog from the dashboard and inspects
 * the stored AdvertisingModel rows. One makes a cached image's stored hash disagree with the
 * server's and checks that the image is dropped and then fetched exactly once more.
 */
package de.rennemex.mlfbase.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.AdvertisingModel;
import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;

/**
 * Analytics reaching the Matomo stand-in, the ads interstitial and the image cache, on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndAdsTest {
    private BackendStandIn backend;
    private AppRun run;
    private DashboardActivity dashboard;

    @Before
    public void startToDashboard() throws Exception {
        backend = BackendStandIn.startDefault();
        run = new AppRun();
        run.launch();
        dashboard = run.follow(DashboardActivity.class, 20_000);
        AppRun.settle(1000);
    }

    @After
    public void stop() {
        run.close();
        backend.close();
    }

    @Test
    public void screenViewReachesMatomoWithTheScreensName() throws Exception {
        // Polls every 100 ms for up to ten seconds, so a hit that arrives after the dashboard has
        // settled is still found.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && backend.getRequests().stream().noneMatch(r -> r.startsWith("GET /matomo.php"))) {
            Thread.sleep(100);
        }
        String hit = backend.getRequests().stream().filter(r -> r.startsWith("GET /matomo.php")).findFirst().orElse(null);
        assertNotNull(backend.getRequests().toString(), hit);
        assertTrue(hit, hit.contains("idsite=3") && hit.contains("action_name=MLF+Base") && hit.contains("url=https%3A%2F%2Fmlfbase%2FStart"));
    }

    @Test
    public void expiredAdIsLeftOutAndTheValidOneShows() throws Exception {
        AlertDialogHelper.showAdsModule(dashboard, "Links");
        // shown once its image has arrived from the image service
        AppRun.settle(2500);
        // After the wait the latest dialog must be showing; the ad rows of feature Werbung are
        // then read straight from the table.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AdvertisingModelDao dao = App.getInstance().getDaoSession().getAdvertisingModelDao();
        List<AdvertisingModel> ads = dao.queryBuilder().where(AdvertisingModelDao.Properties.FeatureName.eq("Werbung")).list();
        // Only one ad row is kept, for article A2, marked as last displayed, with its next display
        // moved past the current time.
        assertEquals(1, ads.size());
        assertEquals("A2", ads.get(0).getArticleNumber());
        assertTrue(ads.get(0).getIsLastDisplayed());
        assertTrue("paused after showing", ads.get(0).getNextDisplay() > System.currentTimeMillis());
    }

    @Test
    public void imageWhoseServerHashChangedIsDroppedAndFetchedAgain() throws Exception {
        // the ad's image is stored with the hash the image service reports for it
        AlertDialogHelper.showAdsModule(dashboard, "Links");
        // Waits until a stored image has a hash other than "0"; that row's URL and server hash are
        // kept, and its stored hash is then overwritten so that it no longer matches.
        assertTrue(AppRun.waitFor(() -> App.getInstance().getDaoSession().getImageModelDao().loadAll().stream()
                .anyMatch(i -> !"0".equals(i.getHash())), 10_000));
        ImageModel image = App.getInstance().getDaoSession().getImageModelDao().loadAll().stream()
                .filter(i -> !"0".equals(i.getHash())).findFirst().get();
        String url = image.getURL();
        String serverHash = image.getHash();
        image.setHash("before-the-change");
        App.getInstance().getDaoSession().getImageModelDao().update(image);

        CountDownLatch checked = new CountDownLatch(1);
        // The check runs over every cache row and reports that it is done through the callback,
        // which counts down the latch; await gives it at most ten seconds.
        new PEDataServiceHelper().invalidateImageCacheIfHashChanged(App.getInstance().getDaoSession().getCacheModelDao().loadAll(), checked::countDown);
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        // A changed hash must remove the image's row.
        assertNull(ImageCacheUtils.getImageModelDao(url));

        String path = url.substring(url.indexOf("/images"));
        long fetchesBefore = backend.getRequests().stream().filter(r -> r.contains(path)).count();
        // Displaying the URL again must store the image anew with the server's hash, and cost
        // exactly one more request for it.
        PEImageLoader.getInstance().displayImage(url, new ImageView(dashboard));
        assertTrue(AppRun.waitFor(() -> ImageCacheUtils.getImageModelDao(url) != null
                && serverHash.equals(ImageCacheUtils.getImageModelDao(url).getHash()), 10_000));
        assertEquals(fetchesBefore + 1, backend.getRequests().stream().filter(r -> r.contains(path)).count());
    }
}
