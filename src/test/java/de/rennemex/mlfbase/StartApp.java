package de.rennemex.mlfbase;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The start command (README): the backend stand-in with its sample data, the app from its launcher
 * through the splash to the dashboard; prints the screen and writes a screenshot. With
 * -Dmodule=NAME it opens that module (its tile, or as its sub menu row) and shows that screen too;
 * -Dkiosk=true starts in kiosk mode; with -Dpush=NAME a push
 * for that module arrives and the screen it opens is shown. -Doidc=USER:PASSWORD takes the sample
 * configuration with OIDC as its login, and a module behind the login signs in as that user at the
 * identity provider stand-in. -Dscan="CODE CODE …" then holds each code in front of the camera of
 * the scanning screen (Scan &amp; Go: the start code, then articles, each from the basket's "+").
 * Not a test (surefire leaves it out); run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void run() throws Exception {
        // Frames come as the clock moves, not at once: the flipping banner would keep the looper busy.
        ShadowChoreographer.setPaused(true);
        String oidc = System.getProperty("oidc", "");
        try (BackendStandIn backend = oidc.isEmpty() ? BackendStandIn.startDefault() : new BackendStandIn(
                AppRun.sampleData(config -> config.replace("\"AuthProvider\": \"none\"", "\"AuthProvider\": \"oidc\"")),
                java.nio.file.Paths.get("stubs/backend/tls/backend.p12")); AppRun run = new AppRun()) {
            AppRun.installBrowser();
            // -Dkiosk=true starts in kiosk mode, as the switch in the settings leaves it
            if (Boolean.getBoolean("kiosk")) {
                de.rennemex.mlfbase.App.preferences.edit().putBoolean(de.rennemex.mlfbase.App.KioskEnabledKey, true).commit();
            }
            run.launch();
            DashboardActivity dashboard = run.follow(DashboardActivity.class, 30_000);
            AppRun.settle(1500);
            show(dashboard, "dashboard");

            // -Dpush=MODULE hands a push for that module to the app's messaging service, as FCM would
            String pushModule = System.getProperty("push");
            if (pushModule != null && !pushModule.isEmpty()) {
                android.os.Bundle data = new android.os.Bundle();
                data.putString("peack-feature", pushModule);
                data.putString("peack-title", "Push");
                data.putString("peack-message", "Neu im Modul " + pushModule);
                org.robolectric.Robolectric.buildService(ACKFirebaseMessagingService.class).create().get()
                        .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
                Activity opened = run.followAny(null, 20_000);
                AppRun.settle(1500);
                show(opened, "push-" + pushModule);
            }

            String module = System.getProperty("module");
            if (module != null && !module.isEmpty()) {
                // the user allows the location and camera when the screen asks
                org.robolectric.Shadows.shadowOf(dashboard.getApplication()).grantPermissions(
                        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
                boolean signIn = !oidc.isEmpty() && de.rennemex.mlfbase.access.AccessControlHelper.getAuthOidcLoginState(module)
                        == de.rennemex.mlfbase.utility.auth_oidc.AuthOidcLoginState.NeedLogin;
                int index = PEConfigReader.firstLevelModulesWithDashboardIcons.indexOf(module);
                if (index >= 0 && index <= 5) {
                    AppRun.tapTile(dashboard, module);
                } else {
                    // a module without a tile opens as its sub menu row does
                    new de.rennemex.mlfbase.access.AccessControlHelper().startActivityWithCheckedAccess(dashboard, module, null);
                }
                if (signIn) {
                    run.signIn(dashboard, oidc.split(":")[0], oidc.split(":")[1]);
                }
                Activity opened;
                try {
                    opened = run.followAny(null, 20_000);
                } catch (AssertionError nothingOpened) {
                    // refused: the dashboard shows why
                    opened = dashboard;
                    android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                    System.out.println(dialog == null ? "   (nothing opened)" : "   dialog: " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
                }
                AppRun.settle(1500);
                show(opened, module);
                for (String code : System.getProperty("scan", "").trim().split("\\s+")) {
                    if (!code.isEmpty()) {
                        opened = scan(run, opened, code);
                        show(opened, module + "-scan");
                    }
                }
            }
        }
    }

    /** Holds a code in front of the camera of the screen (from the basket: of the scanner its "+" opens). */
    private static Activity scan(AppRun run, Activity screen, String code) throws Exception {
        Activity basket = null;
        android.content.Intent request = null;
        if (screen instanceof de.rennemex.mlfbase.features.scango.BasketTabActivity) {
            basket = screen;
            screen.findViewById(R.id.add_item).performClick();
            request = org.robolectric.Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
            screen = run.start(de.rennemex.mlfbase.features.scango.ArticleScannerActivity.class, request);
        }
        System.out.println("-- scan " + code);
        camera.standin.CameraFrames.deliver(AppRun.codeImage(code));
        AppRun.settle(1500);
        if (basket != null && screen.isFinishing()) {
            org.robolectric.Shadows.shadowOf(basket).receiveResult(request, org.robolectric.Shadows.shadowOf(screen).getResultCode(),
                    org.robolectric.Shadows.shadowOf(screen).getResultIntent());
            AppRun.settle(500);
            return basket;
        }
        try {
            Activity next = run.followAny(null, 1_000);
            AppRun.settle(1500);
            return next;
        } catch (AssertionError nothingStarted) {
            return screen;
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        File png = AppRun.screenshot(activity, new File("target/screenshots/" + name + ".png"));
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        for (String text : AppRun.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        System.out.println("   screenshot: " + png.getPath());
    }
}
