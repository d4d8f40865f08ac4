package de.rennemex.mlfbase.features.lens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.widgets.ZoomCameraPreview;

import java.io.IOException;

public class LensActivity extends BaseAppCompatActivity {

    private Camera camera;
    private ZoomCameraPreview mPreview;
    private String featureName;
    public static int zoomFactor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lens);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        // The camera and preview are only set up in continueLoading, after the permission is
        // granted. Until then camera stays null.
        requestCameraPermission();
    }

    private void continueLoading() {
        // onResume may have opened the camera already; a second open would fail. The camera can be
        // null if it is in use or missing, and the preview is still created with that value.
        if (camera == null) {
            camera = getCameraInstance();
        }
        mPreview = new ZoomCameraPreview(this, camera);
        FrameLayout preview = findViewById(R.id.camera_preview);
        preview.addView(mPreview);
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
        GA.trackView(configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitle());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clears the preview callback before release so no frame callback is attached to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.release();
            // Nulling lets onResume reopen the camera. It also makes the second call, from onPause
            // and then onDestroy, a no-op.
            camera = null;
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    private static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() opens the first back-facing camera and returns null if the device has
            // none. Exceptions are swallowed, so callers must handle null.
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    protected void onResume() {
        // doesn't seem right but works
        if (camera == null) {
            // Also runs on the first resume right after onCreate, while the permission request may
            // still be pending. On later resumes it reopens the camera released in onPause.
            camera = getCameraInstance();
            if (camera != null) {
                try {
                    camera.reconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A preview made before the pause holds the camera released there: it gets the new one.
            if (mPreview != null) {
                FrameLayout preview = findViewById(R.id.camera_preview);
                preview.removeView(mPreview);
                mPreview = new ZoomCameraPreview(this, camera);
                preview.addView(mPreview);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the activity leaves the foreground so other apps can open
        // it.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Released again in case onPause did not run first. It is harmless when camera is already
        // null.
        releaseCamera();
        super.onDestroy();
    }

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * is started. Results are forwarded with request code 12013.
     */
    ActivityResultLauncher<Intent> startActivityForResult_12013 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onActivityResult(12013, result.getResultCode(), result.getData());
                requestCameraPermission();
            });

    /**
     * Requests the camera permission via Dexter.
     * On permanent denial opens settings dialog
     */
    private void requestCameraPermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        continueLoading();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // After a permanent denial the system will not ask again, so only the app
                        // settings page can grant the permission.
                        if (response.isPermanentlyDenied()) {
                            // open app settings
                            showSettingsDialog();
                        } else {
                            Toast.makeText(LensActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
                            // Without the camera there is nothing to show, so a plain denial
                            // closes the screen.
                            finish();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system prompt without showing an own rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(R.string.permissions_denied_toast_text);
        builder.setMessage(R.string.permission_camera_rationale_message);

        builder.setPositiveButton(R.string.permission_open_settings, (dialog, which) -> {
            dialog.cancel();
            // The activity stays open while settings are shown, and the permission is
            // rechecked on return.
            openSettings();
        });
        builder.setNegativeButton(R.string.permission_ok, (dialog, which) -> {
            dialog.cancel();
            finish();
        });
        builder.show();
    }

    /**
     * Navigates to the app's details settings page
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI with this app's package name so the settings page opens on this
        // app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult_12013.launch(intent);
    }
}
