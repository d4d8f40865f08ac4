package de.rennemex.mlfbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.utility.JsonUtils;

/**
 * Runs the app as a user would under Robolectric: from its launcher, following the activities it
 * starts, with the main looper turning while the workers and the network do their part.
 */
public class AppRun implements AutoCloseable {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppRun() {
        // Each test is a new app process: singletons that hold the app's storage or the chat's
        // database from an earlier test start anew. WorkManager keeps its instance likewise.
        WorkManagerImpl.setDelegate(null);
        for (String[] field : new String[][]{
                {"de.rennemex.mlfbase.utility.prefs.ChatPrefs", "sInstance"},
                {"de.rennemex.mlfbase.utility.prefs.ContentGroup", "sInstance"},
                {"de.rennemex.mlfbase.utility.prefs.ScanGoPrefs", "sInstance"},
                {"de.rennemex.mlfbase.utility.prefs.AgendaPrefs", "sInstance"},
                {"de.rennemex.mlfbase.utility.prefs.AgendaFavoritesState", "sInstance"},
                {"de.rennemex.mlfbase.utility.auth_oidc.AuthStateManager", "instance"},
                {"de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager", "managerForOIDCInstance"},
                {"de.rennemex.mlfbase.utility.PEConfigReader", "instance"},
                {"de.rennemex.mlfbase.utility.chat.ChatUtil", "chatModelDao"},
                {"de.rennemex.mlfbase.utility.chat.ChatUtil", "chatConfig"}}) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        de.rennemex.mlfbase.utility.chat.ChatUtil.contacts.clear();
        // nor do the earlier test's subscribers of the app's event bus
        for (String map : new String[]{"handlersByType", "producersByType"}) {
            try {
                java.lang.reflect.Field f = com.squareup.otto.Bus.class.getDeclaredField(map);
                f.setAccessible(true);
                ((java.util.Map<?, ?>) f.get(de.rennemex.mlfbase.bus.BusProvider.getInstance())).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Puts the sample configuration in place as the init worker does after loading it.
     */
    public static void loadSampleConfig() throws java.io.IOException {
        de.rennemex.mlfbase.persistance.FilePersister.getInstance().persistString(
                java.nio.file.Files.readString(java.nio.file.Paths.get("stubs/backend/data/config.json")), "CACHE_CONFIG");
        de.rennemex.mlfbase.utility.PEConfigReader.getInstance(true);
    }

    /**
     * A test's app: before the test, the backend stand-in with the sample data and the app started
     * to its dashboard; after it, both stopped.
     */
    public static class AtDashboard extends org.junit.rules.ExternalResource {
        public BackendStandIn backend;
        public AppRun run;
        public DashboardActivity dashboard;

        @Override
        protected void before() throws Throwable {
            backend = BackendStandIn.startDefault();
            run = new AppRun();
            dashboard = run.launchToDashboard();
        }

        @Override
        protected void after() {
            run.close();
            backend.close();
        }
    }

    /** A copy of the backend stand-in's sample data, with its config.json changed as given. */
    public static java.nio.file.Path sampleData(java.util.function.UnaryOperator<String> configChange) throws java.io.IOException {
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("backend");
        java.nio.file.Path sample = java.nio.file.Paths.get("stubs/backend/data");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(sample)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Files.copy(file, data.resolve(sample.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        java.nio.file.Path config = data.resolve("config.json");
        java.nio.file.Files.writeString(config, configChange.apply(java.nio.file.Files.readString(config)));
        return data;
    }

    /** Puts a web browser on the device, as the identity provider's sign-in page needs one. */
    public static void installBrowser() {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(pm).addActivityIfNotPresent(browser);
        shadowOf(pm).addIntentFilterForActivity(browser, filter);
        shadowOf(pm).getInternalMutablePackageInfo(browser.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0123")};
    }

    /**
     * Does the browser's part of an OIDC sign-in that the caller asked for: the identity provider's
     * page gets the user's name and password, and its redirect comes back to the app, whose result
     * goes to the caller.
     */
    public void signIn(Activity caller, String user, String password) throws Exception {
        Intent request = nextStarted(net.openid.appauth.AuthorizationManagementActivity.class, 10_000);
        ActivityController<net.openid.appauth.AuthorizationManagementActivity> manager =
                Robolectric.buildActivity(net.openid.appauth.AuthorizationManagementActivity.class, request).setup();
        controllers.add(manager);
        android.net.Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();

        java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL(
                page.getScheme() + "://" + page.getAuthority() + page.getPath()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        form.getOutputStream().write((page.getEncodedQuery() + "&username=" + java.net.URLEncoder.encode(user, "UTF-8")
                + "&password=" + java.net.URLEncoder.encode(password, "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String redirect = form.getHeaderField("Location");
        if (redirect == null) {
            throw new AssertionError("the sign-in was refused: " + form.getResponseCode());
        }

        start(net.openid.appauth.RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(redirect)));
        manager.pause().newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
        idle();
        shadowOf(caller).receiveResult(request, shadowOf(manager.get()).getResultCode(), shadowOf(manager.get()).getResultIntent());
        idle();
    }

    /** A picture of a code as a camera sees it: 13 or 8 digits as an EAN, anything else as a QR code. */
    public static android.graphics.Bitmap codeImage(String code) throws Exception {
        if (!code.matches("\\d{8}|\\d{13}")) {
            return de.rennemex.mlfbase.utility.scango.EncoderUtils.encodeAsBitmap(code);
        }
        com.google.zxing.common.BitMatrix m = (code.length() == 13 ? new com.google.zxing.oned.EAN13Writer() : new com.google.zxing.oned.EAN8Writer())
                .encode(code, code.length() == 13 ? com.google.zxing.BarcodeFormat.EAN_13 : com.google.zxing.BarcodeFormat.EAN_8, 400, 160);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(m.getWidth() + 40, m.getHeight() + 40, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.WHITE);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                if (m.get(x, y)) {
                    b.setPixel(x + 20, y + 20, android.graphics.Color.BLACK);
                }
            }
        }
        return b;
    }

    /** Taps the module's tile on the dashboard. */
    public static void tapTile(DashboardActivity dashboard, String module) {
        android.widget.GridView tiles = dashboard.findViewById(R.id.fragment_dashboard_page_page);
        tiles.getChildAt(de.rennemex.mlfbase.utility.PEConfigReader.firstLevelModulesWithDashboardIcons.indexOf(module)).performClick();
        idle();
    }

    /** Taps the banner page with the given title, waiting some seconds until the banner shows it. */
    public static void tapBanner(DashboardActivity dashboard, String title) throws InterruptedException {
        android.widget.ViewFlipper banner = dashboard.findViewById(R.id.fragment_banner_viewflipper);
        int[] page = {-1};
        // the banner's articles may arrive after the dashboard opens; it fills itself then
        boolean shown = waitFor(() -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                banner.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    page[0] = i;
                    return true;
                }
            }
            return false;
        }, 15_000);
        if (!shown) {
            throw new AssertionError("no banner page " + title);
        }
        banner.setDisplayedChild(page[0]);
        banner.getChildAt(page[0]).performClick();
        idle();
    }

    /** Starts the launcher activity. */
    public SplashScreenActivity launch() {
        return start(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Starts the launcher activity and follows it to the dashboard, letting its first loads arrive. */
    public DashboardActivity launchToDashboard() throws Exception {
        launch();
        DashboardActivity dashboard = follow(DashboardActivity.class, 20_000);
        settle(500);
        return dashboard;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app starts an activity of the given class, and starts it.
     */
    public <T extends Activity> T follow(Class<T> type, long timeoutMillis) throws Exception {
        Activity next = followAny(type, timeoutMillis);
        return type.cast(next);
    }

    /**
     * Waits until the app starts an activity (of the given class, or any when null), and starts it.
     */
    public Activity followAny(Class<? extends Activity> type, long timeoutMillis) throws Exception {
        return start(nextStarted(type, timeoutMillis));
    }

    /** Starts the app's activity that the intent names. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Waits until the app starts an activity of its own (of the given class, or any when null); its intent. */
    private static Intent nextStarted(Class<? extends Activity> type, long timeoutMillis) throws Exception {
        try {
            return nextIntent(next -> next.getComponent() != null
                    && (type == null || next.getComponent().getClassName().equals(type.getName())), timeoutMillis);
        } catch (AssertionError none) {
            throw new AssertionError("the app did not start " + (type == null ? "an activity" : type.getSimpleName()));
        }
    }

    /**
     * Waits until the app starts an activity that the intent matches, its own or another app's
     * (no component: an e-mail chooser, a browser, ...); its intent. Others are passed by.
     */
    public static Intent nextIntent(java.util.function.Predicate<Intent> wanted, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && wanted.test(next)) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not start the activity");
    }

    /**
     * Turns the main looper for a while, so that background work can report back; the app's
     * clock moves on with it in steps, which keeps running animations (the banner) from turning
     * the looper for ever.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Turns the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    /** Gives the cached articles whose field holds the old text the new value, as if the server sent it. */
    public static void changeCachedArticles(String field, String oldText, com.google.gson.JsonElement value) {
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        for (CacheModel model : dao.loadAll()) {
            if (model.getValue() == null || !model.getValue().contains(oldText)) {
                continue;
            }
            com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(model.getValue()).getAsJsonObject();
            for (com.google.gson.JsonElement article : data.getAsJsonArray("articles")) {
                if (oldText.equals(JsonUtils.getString(article.getAsJsonObject(), field))) {
                    article.getAsJsonObject().add(field, value);
                }
            }
            model.setValue(data.toString());
            dao.update(model);
        }
    }

    /** The texts that the screen shows, in view order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Override
    public void close() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        WorkManagerImpl.setDelegate(null);
    }
}
