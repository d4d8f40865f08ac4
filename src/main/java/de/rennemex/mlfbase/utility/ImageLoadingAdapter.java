/*
 * Gives empty defaults for the image loading callbacks, except that a completed load makes the
 * target view visible. Subclasses override only the events they need.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.view.View;

public class ImageLoadingAdapter implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {}

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null view is skipped.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {}
}
