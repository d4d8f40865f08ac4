package de.rennemex.mlfbase.base.features;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.Arrays;
import java.util.List;

/**
 * Base Parent class for all activities with actionbar in this app
 * with implementation for GA, BusEvents, adapted backButton-handling etc.
 * Extend from this Class to have identical behaviour for Activity-handling.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Built once when the class loads, so App.getInstance() must already exist. Entries are
     * matched against getSimpleName(), so they must equal subclass names exactly.
     */
    private static final List<String> NORMAL_SCREEN_ACTIVITIES = Arrays.asList(
            App.getInstance().getResources().getStringArray(R.array.normal_screen_activities)
    );

    protected AppConfig appConfig;

    private PushBroadcastReceiver showReciever;

    private ResultHandler<Bundle> authOidcActivityResultListener;

    public ActivityResultLauncher<Intent> authOidcBaseActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidX only accepts launcher registration before the activity is started, so this has
        // to stay in onCreate.
        registerAuthOidcActivityResultLauncher();

        overridePendingTransition(de.rennemex.mlfbase.R.anim.trans_left_in, de.rennemex.mlfbase.R.anim.trans_left_out); // Animationen beim öffnen einer Activity
       // In kiosk mode every activity goes fullscreen unless its simple class name is listed as a
       // normal screen activity.
       if(App.getInstance().kioskModeActive
               && !NORMAL_SCREEN_ACTIVITIES.contains(getClass().getSimpleName())){
           //Set Fullscreen for all activities except those listed as normal screen activities
           this.getWindow().setFlags(
                   WindowManager.LayoutParams.FLAG_FULLSCREEN,
                   WindowManager.LayoutParams.FLAG_FULLSCREEN
           );
       }
        // setBackgroundColor reads this config, so subclasses may only call it after
        // super.onCreate.
        appConfig = new AppConfig();
        DrawableUtil.setActionbarStyles(this);
    }

    /**
     * Registers the launcher whose result extras are passed to the OIDC result listener
     */
    private void registerAuthOidcActivityResultLauncher(){
        authOidcBaseActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // When the started activity returns no data intent, the listener receives null
                    // extras.
                    Bundle extras = result.getData() != null ? result.getData().getExtras() : null;
                    if(authOidcActivityResultListener != null){
                        // The second argument is always null here.
                        authOidcActivityResultListener.onComplete(extras, null);
                    }
                });
    }

    /**
     * Sets the listener that reacts to the result of {@link #authOidcBaseActivityResultLauncher}
     * @param resultListener can either set new activity data, show error message etc
     */
    public void onAuthOidcActivityResult(ResultHandler<Bundle> resultListener){
        // Only one listener is held; a later call replaces the previous one.
        authOidcActivityResultListener = resultListener;
    }

    public void handleBackPressed() {
        // Goes through the dispatcher so registered back callbacks still run.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home icon in the Action Bar emulates the back button
            case android.R.id.home:
                handleBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bus subscribers in subclasses only receive events between onResume and onPause; events
        // posted in between are missed.
        BusProvider.getInstance().register(this);
        PushUtils.startPushBroadcast(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always creates a new receiver, so each onStop unregisters the one registered by
        // the matching onStart.
        if(showReciever != null){
            this.unregisterReceiver(showReciever);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so push dialogs and dashboard updates
        // only reach a visible activity.
        showReciever = new PushBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.rennemex.intent.action.MESSAGE_SHOWPUSHDIALOG");
        intentFilter.addAction("de.rennemex.intent.action.MESSAGE_UPDATEDASHBOARD");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        ContextCompat.registerReceiver(this, showReciever, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                GA.trackEvent(MLFGaIntStrings.MainMenuEvent_MenuButtonPressed_Category,
                        MLFGaIntStrings.MainMenuEvent_MenuButtonPressed_Action,
                        MLFGaIntStrings.MainMenuEvent_MenuButtonPressed_Title);

            // The menu key case falls through to here, so the key still reaches the superclass
            // after tracking.
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // Applies the configured background color to the wrapper view, if the layout has one
    protected void setBackgroundColor() {
        if (findViewById(R.id.wrapper) != null)
            findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
    }
}
