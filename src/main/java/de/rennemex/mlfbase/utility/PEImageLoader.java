/*
 * Single shared entry point for showing and fetching images; the loading itself is delegated to
 * PEPicassoImageLoader. displayImage and loadImage wrap the caller's listener so that the first
 * successful load of an http or https URL creates an ImageModel row. loadImage supplies a known
 * hash and expiration. displayImage has none, which triggers a background hash lookup through
 * PEDataServiceHelper. fetchImage passes the listener through unwrapped, so it records nothing.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.utility.picasso.PEPicassoImageLoader;

import java.util.List;

public class PEImageLoader {

    private static PEImageLoader instance = null;

    /**
     * Creates the instance lazily and checks again under the class lock, so concurrent first calls
     * build only one instance.
     */
    public static PEImageLoader getInstance() {
        if (instance == null) {
            synchronized (PEImageLoader.class) {
                if (instance == null) {
                    instance = new PEImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Protected, so only subclasses and the package can construct it; other callers go through
     * getInstance.
     */
    protected PEImageLoader() {}

    public void displayImage(final String uri, final ImageView imageView, final ImageLoadingListener listener) {
        PEPicassoImageLoader.getInstance().load(uri, imageView, getImageLoadingListener(listener));
    }

    public void displayImage(final String uri, final ImageView imageView) {
        displayImage(uri, imageView, null);
    }

    public void fetchImage(final String uri, final ImageLoadingListener listener) {
        PEPicassoImageLoader.getInstance().fetch(uri, listener);

    }



    /**
     * The hash and the epoch-millisecond expiration are stored only if this load creates a new
     * row.
     */
    public void loadImage(final String uri, final String hash, final long expirationDate, final ImageLoadingListener listener) {
        fetchImage(uri, getImageLoadingListener(hash, expirationDate, listener));
    }


    private ImageLoadingListener getImageLoadingListener(ImageLoadingListener listener) {
        return getImageLoadingListener(null, 0, listener);
    }

    /**
     * Every callback is forwarded to the given listener when it is non-null; only completion does
     * extra work first.
     */
    private ImageLoadingListener getImageLoadingListener(String hash, long expirationDate, ImageLoadingListener listener) {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if(listener != null) {
                    listener.onLoadingStarted(imageUri, view);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The lowercased prefix check accepts both http and https; URIs with other schemes
                // get no row.
                if (imageUri.toLowerCase().startsWith("http")) {
                    List<ImageModel> imgModels = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                            .where(ImageModelDao.Properties.URL.eq(imageUri))
                            .list();
                    // A row is created only when none exists for the URL, so repeated loads leave
                    // the stored hash and expiration untouched.
                    if (org.apache.commons.collections4.CollectionUtils.isEmpty(imgModels)) {
                        ImageModel imgModel = new ImageModel();
                        imgModel.setURL(imageUri);
                        imgModel.setModified(System.currentTimeMillis());
                        if(!TextUtils.isEmpty(hash)) {
                            imgModel.setHash(hash);
                            imgModel.setExpirationDate(expirationDate);
                            App.getInstance().getDaoSession().insert(imgModel);
                        } else {
                            // Without a hash, the row starts at "0" and expires now. A new thread
                            // then asks the cache service for the real hash, so the network call
                            // does not block this callback.
                            imgModel.setHash("0");
                            imgModel.setExpirationDate(System.currentTimeMillis());
                            App.getInstance().getDaoSession().insert(imgModel);
                            new Thread(() -> new PEDataServiceHelper().updateImageHash(imgModel)).start();
                        }
                    }
                 }
                if(listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(listener != null) {
                    listener.onLoadingCancelled(imageUri, view);
                }
            }
        };
    }
}
