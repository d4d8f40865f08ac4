/*
 * Shows a Camera's preview on this SurfaceView and turns pinches into zoom steps. Registered as
 * its own holder's callback, it attaches and starts the preview when the surface is created and
 * restarts it on each surface change; every touch goes to the ScaleGestureDetector, whose scale
 * events call zoomBy. zoomBy and both surface callbacks do nothing on a null camera.
 */
package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import de.rennemex.mlfbase.utility.Logger;

/**
 * The camera's preview, zoomed in and out by pinching. A null camera shows an empty surface.
 */
public class ZoomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final ScaleGestureDetector scaleDetector;

    public ZoomCameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Changes the camera's zoom by the factor, within what the camera allows. */
    public void zoomBy(float factor) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // Only the direction of the pinch counts, not its size: a factor of 1.3 moves one zoom
        // step up, 0.8 one step down, exactly 1 none.
        int step = factor > 1f ? 1 : factor < 1f ? -1 : 0;
        // Clamped to 0..getMaxZoom; at zoom 0 a step of -1 stays 0.
        parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
        camera.setParameters(parameters);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Claims every touch so the detector keeps getting the whole gesture.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.LogError("ZoomCameraPreview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stopped first, then attached again to the changed surface and restarted.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.LogError("ZoomCameraPreview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
