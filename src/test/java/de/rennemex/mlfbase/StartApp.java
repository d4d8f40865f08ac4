package de.rennemex.mlfbase;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

/**
 * The start command (README): the backend stand-in with its sample data, the app from its launcher
 * through the splash to the dashboard; prints the screen and writes a screenshot. With
 * -Dmodule=NAME it opens that module as a user reaches it (its tile, the tile of its sub menu and
 * its row, or a banner page) and shows that screen too, or prints the intent that the app hands to
 * another app (an e-mail chooser, a browser, ...);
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
                Activity opened = next(run, dashboard);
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
                // as a user does: its tile, or the tile of the sub menu that lists it and its row,
                // or a banner page that links it
                List<String> way = wayTo(module);
                String banner = way == null ? bannerFor(module) : null;
                if (way == null && banner == null) {
                    System.out.println("-- " + module + ": not reachable (no tile, sub menu row or banner lists it)");
                    return;
                }
                Activity opened = dashboard;
                if (way != null) {
                    AppRun.tapTile(dashboard, way.get(0));
                    for (String row : way.subList(1, way.size())) {
                        opened = next(run, opened);
                        AppRun.settle(500);
                        tapRow(opened, row);
                    }
                } else {
                    AppRun.tapBanner(dashboard, banner);
                }
                if (signIn && opened == dashboard) {
                    run.signIn(dashboard, oidc.split(":")[0], oidc.split(":")[1]);
                } else if (signIn) {
                    // a sub menu row opens the login screen, whose result goes back to the row
                    Intent login = AppRun.nextIntent(started -> true, 10_000);
                    Activity loginScreen = run.start(de.rennemex.mlfbase.features.auth_oidc.OidcLoginActivity.class, login);
                    run.signIn(loginScreen, oidc.split(":")[0], oidc.split(":")[1]);
                    AppRun.waitFor(loginScreen::isFinishing, 20_000);
                    org.robolectric.Shadows.shadowOf(opened).receiveResult(login,
                            org.robolectric.Shadows.shadowOf(loginScreen).getResultCode(), org.robolectric.Shadows.shadowOf(loginScreen).getResultIntent());
                    AppRun.idle();
                }
                opened = next(run, opened);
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

    /** The tile and sub menu rows that lead to the module, or null when none lists it. */
    private static List<String> wayTo(String module) {
        for (String tile : PEConfigReader.firstLevelModulesWithDashboardIcons) {
            List<String> way = wayFrom(tile, module);
            if (way != null) {
                return way;
            }
        }
        return null;
    }

    private static List<String> wayFrom(String item, String module) {
        if (item.equals(module)) {
            return new ArrayList<>(List.of(item));
        }
        if (PEConfigReader.getFeature(item) == de.rennemex.mlfbase.types.Feature.SubMenu) {
            for (String row : PEConfigReader.getSubModuleItems(item)) {
                List<String> way = wayFrom(row, module);
                if (way != null) {
                    way.add(0, item);
                    return way;
                }
            }
        }
        return null;
    }

    /** The title of a banner article of the sample data that links the module, or null. */
    private static String bannerFor(String module) throws Exception {
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(
                java.nio.file.Paths.get("stubs/backend/data/articles/Banner.json"))).getAsJsonObject();
        for (com.google.gson.JsonElement article : data.getAsJsonArray("value")) {
            if (module.equals(BackendStandIn.item(article.getAsJsonObject(), DashboardConfig.getBannerFeatureField()))) {
                return BackendStandIn.item(article.getAsJsonObject(), DashboardConfig.getBannerText1Field());
            }
        }
        return null;
    }

    /** Taps the module's row in the sub menu, scrolled to it. */
    private static void tapRow(Activity subMenu, String module) throws Exception {
        android.widget.ListView table = subMenu.findViewById(android.R.id.list);
        int position = PEConfigReader.getSubModuleItems(((de.rennemex.mlfbase.features.submenu.SubMenuActivity) subMenu).featureName).indexOf(module);
        table.setSelection(position);
        AppRun.settle(300);
        table.getChildAt(position - table.getFirstVisiblePosition()).performClick();
        AppRun.idle();
    }

    /**
     * The screen the app opens next: its own activity, started; an intent for another app is
     * printed and the screen stays; nothing opened prints the dialog the screen shows.
     */
    private static Activity next(AppRun run, Activity screen) throws Exception {
        Intent intent;
        try {
            intent = AppRun.nextIntent(started -> true, 20_000);
        } catch (AssertionError nothingOpened) {
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            System.out.println(dialog == null ? "   (nothing opened)" : "   dialog: " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
            return screen;
        }
        if (intent.getComponent() != null) {
            return run.start(intent);
        }
        System.out.println("-- handed to another app:");
        describe(intent, "   ");
        return screen;
    }

    /** Prints an intent's action, data, type and extras; an intent among the extras (a chooser's) likewise. */
    private static void describe(Intent intent, String indent) {
        System.out.println(indent + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                + (intent.getType() == null ? "" : " type " + intent.getType()));
        android.os.Bundle extras = intent.getExtras();
        for (String key : extras == null ? java.util.Set.<String>of() : new java.util.TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            if (value instanceof Intent) {
                System.out.println(indent + "  " + key + ":");
                describe((Intent) value, indent + "    ");
            } else {
                System.out.println(indent + "  " + key + " = " + (value instanceof Object[]
                        ? java.util.Arrays.toString((Object[]) value) : String.valueOf(value).replace("\n", "\\n")));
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
