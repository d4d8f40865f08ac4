/*
 * Shows a retry-or-cancel dialog over the splash background colour when start-up failed.
 * showErrorDialaog re-checks the CACHE_APPSTART entry and builds the dialog only when it is
 * absent. A 50 ms CountDownTimer defers building the dialog. Try again shows a progress indicator
 * and, after 5 seconds, relaunches SplashScreenActivity and finishes this screen. Cancel simply
 * finishes this screen. onDestroy cancels the timer and any pending relaunch and hides the
 * progress indicator, so nothing fires after the activity is gone.
 */
package de.rennemex.mlfbase.features.splash_screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.ProgressBarHandler;

public class SplashScreenDialogActivity extends Activity {

    CountDownTimer showDialogTimer = null;
    private ProgressBarHandler progressDialog;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // use the splash screen background color
        this.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.splashscreen_background, null));
        super.onCreate(savedInstanceState);
        showErrorDialaog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showDialogTimer != null)
            showDialogTimer.cancel();
        // Passing null removes every pending callback, including a relaunch posted by Try again
        // during its 5 second wait.
        retryHandler.removeCallbacksAndMessages(null);

        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }

    public void showErrorDialaog() {
        Logger.LogDebug("splash-----> ACK Error Splash Screen Dialog");
        // Created up front so that the Try again handler can show it later.
        progressDialog = new ProgressBarHandler(this);

        String statusString = FilePersister.getInstance().readString("CACHE_APPSTART");
        if (statusString == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check stops a second timer from being created while one already
                    // exists.
                    if (showDialogTimer == null) {
                        // The timer runs for 50 ms with one 50 ms interval. onTick does nothing,
                        // so onFinish is the only part that does work.
                        showDialogTimer = new CountDownTimer(50, 50) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenDialogActivity.this);
                                builder.setMessage(R.string.wifi_not_reachable);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Logger.Log("splash----->: Service: Calling startService() ACTION_INITAPP from connectivityChanged");
                                        dialog.cancel();
                                        showDialogTimer.cancel();
                                        // Setting the field to null lets a later call create a new
                                        // timer.
                                        showDialogTimer = null;
                                        progressDialog.show();
                                        // The Handler is bound to the UI thread's looper.
                                        retryHandler.postDelayed(() -> {
                                            Intent intent = new Intent(SplashScreenDialogActivity.this, SplashScreenActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }, 5000);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Cancel finishes without relaunching anything.
                                        finish();
                                    }
                                });

                                AlertDialog alert11 = builder.create();
                                if (alert11 != null)
                                    alert11.show();
                            }
                        }.start();
                    }
                }
            });
        }
    }
}
