package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told how the loading of an image into a view goes.
 */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
