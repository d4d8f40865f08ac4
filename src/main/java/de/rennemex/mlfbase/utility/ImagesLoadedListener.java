/*
 * Adapts image-set download callbacks to an ImageObservable: only a finished set is passed on, as
 * imagesLoaded(). Per-item, single-image and failure callbacks do nothing, so a failed download
 * produces no notification from this class.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;

import de.rennemex.mlfbase.interfaces.ImageObservable;

import java.util.HashMap;

class ImagesLoadedListener implements PEListImageLoader.OnImageSetDownloading {

    final PEDataServiceHelper helper;
    final ImageObservable observable;

    ImagesLoadedListener(PEDataServiceHelper helper, ImageObservable observable) {
        this.helper = helper;
        this.observable = observable;
    }

    @Override
    public void onSetDownloaded(HashMap<String, Bitmap> downloadedImages) {
        observable.imagesLoaded();
    }

    @Override
    public void onItemDownloaded(int itemsLoaded, Bitmap image) {

    }

    @Override
    public void onComplete(String url, Bitmap image) {

    }

    @Override
    public void onFailed() {

    }
}
