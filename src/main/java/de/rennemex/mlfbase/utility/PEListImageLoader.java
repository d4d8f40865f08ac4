package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Loads a set of images; its listener hears of each image and of the whole set.
 */
public class PEListImageLoader {

    public interface OnImageSetDownloading {
        void onSetDownloaded(HashMap<String, Bitmap> downloadedImages);

        void onItemDownloaded(int itemsLoaded, Bitmap image);

        void onComplete(String url, Bitmap image);

        void onFailed();
    }
}
