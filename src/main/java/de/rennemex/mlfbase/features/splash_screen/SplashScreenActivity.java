/*
 * Keeps the system splash screen on screen while app start-up runs in the background, then opens
 * either the dashboard or the error dialog screen. Each onResume registers with the event bus and
 * starts push registration. That registration's callback starts an init service worker, using the
 * online action or the cache action depending on connectivity. Completion arrives as a
 * ConfigLoadedCompleteEvent, which starts data loading when online and then lets
 * configLoadedComplete choose the next screen. Bus events are received only between onResume and
 * onPause, because the activity unregisters when it pauses.
 */
package de.rennemex.mlfbase.features.splash_screen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import androidx.core.splashscreen.SplashScreen;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.GooglePushMobilePortalService;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.InitUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.Date;

public class SplashScreenActivity extends Activity {

    Intent dashboardIntent;

    private InitUtils initUtils;

    /**
     * Taken when the instance is created and passed to the dashboard as the "StartTime" extra, so
     * the dashboard can measure the time since the splash was created.
     */
    Long timeOfStart = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SplashScreen splashScreen;

        // Handle the splash screen transition.
        splashScreen = SplashScreen.installSplashScreen(this);

        // installSplashScreen has to run before super.onCreate, as the androidx SplashScreen
        // library requires.
        super.onCreate(savedInstanceState);

        // Keep the splash screen visible until this activity is finished.
        splashScreen.setKeepOnScreenCondition(() -> true);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Runs on every onResume, so each resume builds a fresh dashboard intent and InitUtils and
     * restarts push registration.
     */
    private void continueLoading() {
        // Intent for the dashboard
        dashboardIntent = new Intent(this, DashboardActivity.class);

        Logger.Log("splash----->: OnCreate() call GCMUtil.getInstance().startRegistration");

        initUtils = new InitUtils();

        // register for Google Push
        GCMUtil.getInstance().startRegistration((run, isProcessed) -> {
            String serviceStringAction = "de.rennemex.actions.ACTION_INITAPP";

            // The callback ignores both of its arguments and decides only by connectivity: online
            // starts ACTION_INITAPP, offline starts INITAPPFROMCACHE.
            if (!NetworkStateUtil.isOnline(this)) {
                serviceStringAction = "de.rennemex.actions.INITAPPFROMCACHE";
            }
            ServiceWorkerUtils.startPeInitServiceWorker(serviceStringAction);
        });
    }

    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent e) {
        // Only the change to offline is handled here; it falls back to the cached init, and
        // changes to online are ignored.
        if (!e.isOnline) {
            Logger.Log("splash----->: Service: Calling startService() ACTION_INITAPPFROMCACHE from onStart() (SPLASH)");
            ServiceWorkerUtils.startPeInitServiceWorker("de.rennemex.actions.INITAPPFROMCACHE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before continueLoading means the subscribers are in place before any init
        // work is started.
        BusProvider.getInstance().register(this);
        continueLoading();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showDialogTimer != null)
            showDialogTimer.cancel();
    }

    CountDownTimer showDialogTimer = null;

    /**
     * The handling switches to the UI thread because it ends by starting activities and changing
     * the window. The data worker starts only when online, while configLoadedComplete runs in both
     * cases.
     */
    @Subscribe
    public void configLoadCompleteListener(ConfigLoadedCompleteEvent event) {
        runOnUiThread(() -> {
            if (NetworkStateUtil.isOnline(SplashScreenActivity.this)) {
                ServiceWorkerUtils.startPeDataServiceWorker();
            }

            configLoadedComplete(event);
        });
    }

    /**
     * A tapped notification's extras go on to the dashboard, which opens its dialog.
     */
    private void addPushExtras() {
        // Extras are copied only when the launching intent has SHOW_DIALOG set. CLEAR_TASK
        // together with NEW_TASK makes the dashboard the root of a fresh task.
        if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {
            dashboardIntent.putExtra("SHOW_DIALOG", true);
            dashboardIntent.putExtra("CALLER_FEATURENAME", getIntent().getStringExtra("CALLER_FEATURENAME"));
            dashboardIntent.putExtra("IS_CHAT", getIntent().getBooleanExtra("IS_CHAT", false));
            dashboardIntent.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public void configLoadedComplete(ConfigLoadedCompleteEvent event) {
        Logger.LogDebug("splash-----> configLoadCompleteListener()");

        // On success the app always goes on to the dashboard. On error it goes there only if a
        // cached app start exists.
        if (!event.error) {
            if (NetworkStateUtil.isOnline(SplashScreenActivity.this)) {
                // Registration with the mobile portal runs on its own thread and is not awaited
                // before the dashboard starts.
                new Thread(() -> {
                    final GooglePushMobilePortalService googlePushService = new GooglePushMobilePortalService();
                    googlePushService.registerGooglePushByMobilePortal();
                }).start();
            }

            // push intent extras if needed
            // repeat notification intent before
            addPushExtras();

            // use kiosk mode
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showDialogTimer != null)
                        showDialogTimer.cancel();

                    // Kiosk decision: if the option is hidden, the configured default decides. If
                    // it is visible, the user's stored setting wins when true, otherwise the
                    // default decides. For example, visible with user false and default true gives
                    // kiosk on. The flags are only ever set here, never cleared.
                    if (!PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible"))  // kiosk option is hidden, use the configured default
                    {
                        if (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")) {
                            App.getInstance().kioskModeActive = true;
                            PEConfigReader.getInstance(false).UseKiosk = true;
                            // FLAG_FULLSCREEN is added to this splash window.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } else  // kiosk option is visible, check if the user enabled the kiosk mode in app settings
                    {
                        if (App.preferences.getBoolean(App.KioskEnabledKey, false)) {
                            App.getInstance().kioskModeActive = true;
                            PEConfigReader.getInstance(false).UseKiosk = true;
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            if (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")) {
                                App.getInstance().kioskModeActive = true;
                                PEConfigReader.getInstance(false).UseKiosk = true;
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        }
                    }
                }
            });

            // run before the dashboard is started
            initUtils.initAfterAppStart();


            // set latest timestamp to shared pref
            SharedPreferences.Editor editor = getSharedPreferences(App.PREF_UNIQUE_ID, 0).edit();
            // Milliseconds since the epoch, stored as a string.
            editor.putString("global_timestamp", String.valueOf(new Date().getTime()));
            // commit writes synchronously, so the timestamp is stored before the dashboard is
            // started.
            editor.commit();

            Logger.LogDebug("splash-----> ACK Starting dashboard");
            dashboardIntent.putExtra("StartTime", timeOfStart);
            startActivity(dashboardIntent);
            // Finishing removes the splash from the back stack, so pressing back from the
            // dashboard does not return here.
            finish();
        } else {
            Logger.LogDebug("splash-----> ACK Error");
            // A non-null CACHE_APPSTART entry means cached start-up data exists, so the dashboard
            // can still be opened after a failed config load.
            String statusString = FilePersister.getInstance().readString("CACHE_APPSTART");

            if (statusString == null) {
                // Without a cache the dialog screen is opened, and this activity is not finished.
                startActivity(new Intent(this, SplashScreenDialogActivity.class));
            } else {
                addPushExtras();
                dashboardIntent.putExtra("StartTime", timeOfStart);
                startActivity(dashboardIntent);
                finish();
            }
        }
    }

    @Subscribe
    public void allPeDataLoadedListener(AllModuleDataLoaded event) {
        // This only logs; data loading needs no further action on the splash screen.
        Logger.LogDebug("app data loaded");
    }
}
