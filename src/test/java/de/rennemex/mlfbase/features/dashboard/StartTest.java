/*
 * Starts the app from its splash screen against a backend serving a fresh copy of the sample data,
 * and checks what the dashboard shows once the configuration and module data arrive. Tests may
 * edit config.json in the backend's data folder before or between launches; each test gets its own
 * copy, so edits do not carry over. Each test opens its own AppRun in try-with-resources, so the
 * app is closed even when an assertion fails, and stopBackend closes the backend. Other cases
 * cover a start with the backend down, which must offer a retry, and a start in kiosk mode, which
 * reads its own module list.
 */
package de.rennemex.mlfbase.features.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import java.util.List;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenDialogActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The app's start: splash, configuration and module data from the servers, dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Serves the configuration and data; its request log shows which endpoints a start called.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // a copy of the sample data, which a test may change
        Path data = AppRun.sampleData(config -> config);
        // TLS for the backend comes from the PKCS#12 key store file.
        backend = new BackendStandIn(data, Paths.get("stubs/backend/tls/backend.p12"));
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    @Test
    public void firstStartShowsTilesAndBannerThenSecondStartTakesAppStart() throws Exception {
        try (AppRun run = new AppRun()) {
            // launch starts from the splash; follow waits up to 20 seconds for the dashboard.
            run.launch();
            DashboardActivity dashboard = run.follow(DashboardActivity.class, 20_000);
            // 1.5 seconds for the banner and tiles to finish loading.
            AppRun.settle(1500);

            GridView tiles = dashboard.findViewById(R.id.fragment_dashboard_page_page);
            assertNotNull(tiles);
            // Six first-level modules with dashboard icons, in config order; six fit on one page.
            assertEquals(List.of("Lexikon", "Kongress", "ScanGo", "Service", "Abmelden", "Visitenkarten"), PEConfigReader.firstLevelModulesWithDashboardIcons);
            assertEquals(6, tiles.getAdapter().getCount());
            List<String> texts = AppRun.visibleTexts(dashboard.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Lexikon"));
            assertTrue("banner text from the data: " + texts, texts.contains("Neu: das Lexikon"));
            // The first start fetches the configuration and the module articles.
            assertTrue(backend.getRequests().stream().anyMatch(r -> r.startsWith("GET /api/config")));
            assertTrue(backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/articles")));

            // the configuration changes on the server: the next start shows it
            Path config = backend.getDataFolder().resolve("config.json");
            // Drops the Networking module and its tile title Visitenkarten together, so the module
            // list and the title list stay the same length.
            Files.writeString(config, Files.readString(config).replace("Logout,Networking,", "Logout,")
                    .replace("Abmelden,Visitenkarten,", "Abmelden,"));
            run.launch();
            DashboardActivity second = run.follow(DashboardActivity.class, 20_000);
            // The second start calls AppStart.ashx and fetches /config, and caches the AppStart
            // answer under CACHE_APPSTART.
            assertTrue(backend.getRequests().stream().anyMatch(r -> r.startsWith("GET /AppStart.ashx")));
            assertTrue(backend.getRequests().contains("GET /config"));
            assertNotNull(FilePersister.getInstance().readString("CACHE_APPSTART"));
            GridView secondTiles = second.findViewById(R.id.fragment_dashboard_page_page);
            // The second start already shows the changed configuration.
            assertFalse(PEConfigReader.firstLevelModulesWithDashboardIcons.contains("Visitenkarten"));
        }
    }

    @Test
    public void aSeventhTileGoesOnASecondPage() throws Exception {
        Path config = backend.getDataFolder().resolve("config.json");
        // Adds a seventh module, LegalNotice with the title Impressum, before the first launch.
        Files.writeString(config, Files.readString(config).replace("Logout,Networking,", "Logout,Networking,LegalNotice,")
                .replace("Abmelden,Visitenkarten,", "Abmelden,Visitenkarten,Impressum,"));
        try (AppRun run = new AppRun()) {
            DashboardActivity dashboard = run.launchToDashboard();
            ViewPager pages = dashboard.findViewById(R.id.viewpager);
            // Six tiles fill a page, so seven need two pages, with one tile on the second.
            assertEquals(2, pages.getAdapter().getCount());
            pages.setCurrentItem(1);
            AppRun.idle();
            // After moving to page 1, the second page's view is the pager's last child.
            GridView second = (GridView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.fragment_dashboard_page_page);
            assertEquals(1, second.getAdapter().getCount());
            assertTrue(AppRun.visibleTexts(second).contains("Impressum"));
        }
    }

    @Test
    public void failedFirstLoadWithoutCacheOffersRetryThatStartsTheSplashAgain() throws Exception {
        // With the backend down and no cache from an earlier start, the first load fails.
        backend.close();
        try (AppRun run = new AppRun()) {
            SplashScreenDialogActivity retry;
            run.launch();
            retry = run.follow(SplashScreenDialogActivity.class, 20_000);
            // Runs the main looper 100 ms so the retry dialog shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(retry.getString(R.string.wifi_not_reachable), shadowOf(dialog).getMessage().toString());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            // Six seconds of looper time let the splash start again after the retry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNotNull(run.follow(SplashScreenActivity.class, 5_000));
        }
    }

    @Test
    public void withKioskModeSwitchedOnTheStartReadsTheKioskSection() throws Exception {
        try (AppRun run = new AppRun()) {
            // commit writes synchronously, so the preference is set before the launch reads it.
            App.preferences.edit().putBoolean(App.KioskEnabledKey, true).commit();
            run.launch();
            DashboardActivity dashboard = run.follow(DashboardActivity.class, 20_000);
            assertTrue(App.getInstance().kioskModeActive);
            // Kiosk mode reads its own list of modules.
            assertEquals(List.of("KioskLexikon", "Impressum", "KioskExpertenpostfach", "Settings"), PEConfigReader.firstLevelModulesWithDashboardIcons);
            assertEquals("MLF Base Kiosk", dashboard.getTitle().toString());
        }
    }
}
