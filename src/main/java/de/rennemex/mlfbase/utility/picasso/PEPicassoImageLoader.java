/*
 * Wraps Picasso in one shared loader that reports progress through an ImageLoadingListener. load
 * puts an image into an ImageView, while fetch only downloads it without a view. Both call
 * onLoadingStarted first. They then either fail at once on bad input or end with onLoadingComplete
 * or onLoadingFailed from Picasso's callback. Each url goes through UrlUtils.encodeUrl before
 * Picasso sees it.
 */
package de.rennemex.mlfbase.utility.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.UrlUtils;

public class PEPicassoImageLoader {

    private static PEPicassoImageLoader instance;


    /**
     * One transparent placeholder is shared by all load requests, so the view shows nothing rather
     * than its previous image while the new one loads.
     */
    static final Drawable transparentDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);

    /**
     * Creates the instance lazily on the first call. The second null check inside the lock keeps
     * two threads that both passed the first check from each building one.
     */
    public static PEPicassoImageLoader getInstance() {
        if (instance == null) {
            synchronized (PEPicassoImageLoader.class) {
                if (instance == null) {
                    instance = new PEPicassoImageLoader();
                }
            }
        }
        return instance;
    }


    /**
     * The listener is told the load started even when the call then fails for a missing view or an
     * empty url. A null listener is allowed and simply gets no calls.
     */
    public void load(final String url, final ImageView imageView, final ImageLoadingListener listener) {
        if(listener != null) {
            listener.onLoadingStarted(url, imageView);
        }
        if (imageView == null) {
            if (listener != null) {
                listener.onLoadingFailed(url, imageView, new FailReason(new Exception("ImageView is not set")));
            }
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadingFailed(url, imageView, new FailReason(new Exception("url is not set")));
            }
            return;
        }
        Picasso.get()
                .load(UrlUtils.encodeUrl(url))
                .placeholder(transparentDrawable)
                .into(imageView, new Callback() {

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            Bitmap bmp = null;
                            // The bitmap is only taken when Picasso left a BitmapDrawable in the
                            // view; otherwise the listener is told of success with a null bitmap.
                            if(imageView.getDrawable() instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                if (bitmapDrawable != null) {
                                    bmp = bitmapDrawable.getBitmap();
                                }
                            }
                            listener.onLoadingComplete(url, imageView, bmp);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, imageView, new FailReason(e));
                        }
                    }
                });
    }


    // fetch to cache
    public void fetch(final String url, final ImageLoadingListener listener) {
        if(listener != null) {
            listener.onLoadingStarted(url, null);
        }
        // Unlike load there is no view to check, so an empty url is the only early failure.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadingFailed(url, null, new FailReason(new Exception("url is not set")));
            }
            return;
        }
        // MemoryPolicy.NO_CACHE and NetworkPolicy.NO_CACHE make Picasso skip its memory and disk
        // cache lookups, so each fetch goes to the network even when the image is already cached.
        // Completion passes a null view and a null bitmap.
        Picasso.get()
                .load(UrlUtils.encodeUrl(url))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onLoadingComplete(url,null, null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, null, new FailReason(e));
                        }
                    }
                });
    }
}
