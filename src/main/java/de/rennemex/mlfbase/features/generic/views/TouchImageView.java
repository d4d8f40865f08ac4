/*
 * Passes every touch to a ScaleGestureDetector, whose scale callback multiplies the total zoom and
 * clamps it to 1 through 4. Only the change in zoom is applied to an image matrix, around the
 * pinch focus. On the first pinch the view switches to the MATRIX scale type, starting from the
 * matrix the previous scale type produced.
 */
package de.rennemex.mlfbase.features.generic.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that is zoomed by pinching (1x to 4x).
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total zoom relative to the first matrix taken, kept between 1 and 4.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                // Only the ratio to the old zoom goes into the matrix. At 3.5 with a detector
                // factor of 1.5, next clamps to 4 and the matrix scales by 4 / 3.5 ≈ 1.14; at the
                // limit the factor is 1 and nothing moves.
                float factor = next / scale;
                scale = next;
                // The current image matrix is copied only before the switch to MATRIX, so the
                // picture starts from its fitted layout instead of jumping.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The view always claims the touch, so the detector receives every event of the gesture.
        return true;
    }
}
