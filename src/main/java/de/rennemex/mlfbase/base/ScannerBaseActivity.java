package de.rennemex.mlfbase.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.function.Consumer;

import camera.standin.CameraFrames;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;

/**
 * Base of the scanning screens: the camera preview with an explanation above and a bottom panel
 * (a free left button and the lamp). Each camera frame goes to a barcode detector built from
 * {@link #options} (null = every format); a decoded code goes to {@link #sendScannedCode(String)}
 * and stops the processing until a subclass restarts it.
 */
public abstract class ScannerBaseActivity extends BaseAppCompatActivity {
    private static final int CAMERA_PERMISSION_REQUEST = 4711;

    protected String featureName;
    protected BarcodeScannerOptions options;
    protected TextView explanationTitle;
    protected TextView explanation;
    protected ImageView bottomPanelLeftButton;

    private BarcodeScanner detector;
    private boolean processing;
    private final Consumer<Bitmap> frameConsumer = this::processFrame;

    /**
     * Sets {@link #options}; runs in onCreate after featureName was read.
     */
    protected abstract void initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        initialize();
        setContentView(R.layout.activity_scanner);
        setBackgroundColor();
        explanationTitle = findViewById(R.id.explanationTitle);
        explanation = findViewById(R.id.explanation);
        bottomPanelLeftButton = findViewById(R.id.bottomPanelLeftButton);
        ImageButton lamp = findViewById(R.id.lamp);
        lamp.setOnClickListener(v -> {
            CameraFrames.setTorch(!CameraFrames.isTorchOn());
            lamp.setSelected(CameraFrames.isTorchOn());
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
        restartImageProcessor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            CameraFrames.open(frameConsumer);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraFrames.open(frameConsumer);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraFrames.close(frameConsumer);
    }

    /**
     * Looks for a code in one camera frame while processing runs.
     */
    private void processFrame(Bitmap frame) {
        if (!processing || detector == null) {
            return;
        }
        detector.process(InputImage.fromBitmap(frame, 0)).addOnSuccessListener(barcodes -> {
            if (processing && !barcodes.isEmpty() && barcodes.get(0).getRawValue() != null) {
                processing = false;
                sendScannedCode(barcodes.get(0).getRawValue());
            }
        });
    }

    /**
     * A decoded code; subclasses handle it after calling super.
     */
    public void sendScannedCode(String rawValue) {
        processing = false;
    }

    protected void stopImageProcessor() {
        processing = false;
    }

    /**
     * Builds the detector again from the current options and processes frames again.
     */
    protected void restartImageProcessor() {
        if (detector != null) {
            detector.close();
        }
        detector = options == null ? BarcodeScanning.getClient() : BarcodeScanning.getClient(options);
        processing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detector != null) {
            detector.close();
        }
    }
}
