/*
 * Clears and inspects Picasso's caches: the shared in-memory LruCache and a disk cache directory
 * under the app cache dir. A disk entry is found by scanning the directory for a '.0' file whose
 * first line equals the url and returning its '.1' partner. getBitmap decodes that file,
 * getImageSize measures it and clearDiskCache(url) deletes it. The whole-cache clear removes the
 * directory itself, while the per-url clear invalidates Picasso's entry and deletes one file.
 */
package de.rennemex.mlfbase.utility.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class PicassoCacheUtils {

    /**
     * Resolved once when the class loads, so App.getInstance() must already exist when this class
     * is first touched.
     */
    static final String CACHE_PATH = App.getInstance().getCacheDir().getAbsolutePath() + "/picasso-cache/";

    /**
     * The memory cache of the app's Picasso instance, which App builds with it.
     */
    public static final LruCache MEMORY_CACHE = new LruCache(App.getInstance());

    public static void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    private static boolean clearMemoryCache() {
        MEMORY_CACHE.clear();
        return true;
    }

    /**
     * Returns false when the directory does not exist, and otherwise whatever deleteDir reports.
     * The directory itself is removed, not just emptied.
     */
    private static boolean clearDiskCache() {
        File dir = new File(CACHE_PATH);
        if (dir.exists() && dir.isDirectory()) {
            return deleteDir(dir);
        }
        return false;
    }

    /**
     * Deletes depth first, since File.delete only removes empty directories. The first child that
     * fails stops the walk and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static Bitmap getBitmap(String url) {
        File file = getFile(url);
        if (file != null) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    public static long getImageSize(String url) {
        File file = getFile(url);
        if (file != null) {
            return file.length();
        }
        return 0;
    }

    /**
     * Returns null when no entry matches, when the directory is absent, or when reading a file
     * throws. Read errors are only logged at debug level.
     */
    public static File getFile(String url) {
        File f = null;
        File dir = new File(CACHE_PATH);
        File[] files = dir.listFiles();
        // the cache directory may not exist (yet)
        if (files == null) {
            return f;
        }
        try {
            for (File file : files) {
                String name = file.getName();
                if (name.contains(".")) {
                    String imageExtension = name.substring(name.lastIndexOf("."));
                    if (imageExtension.equals(".0")) {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String imageName;
                        try {
                            imageName = br.readLine();
                        } finally {
                            br.close();
                        }
                        if (imageName.equals(url)) {
                            // The data file shares its base name with the '.0' file, so "abc.0"
                            // maps to "abc.1". A match whose '.1' file is gone is skipped and the
                            // scan continues.
                            String imagePath = CACHE_PATH + name.replace(".0", ".1");
                            if (new File(imagePath).exists()) {
                                return new File(imagePath);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.LogDebug(e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.LogDebug(e.getLocalizedMessage());
        }
        return f;
    }

    public static void clearMemoryCache(String url) {
        Picasso.get().invalidate(UrlUtils.encodeUrl(url));
    }

    /**
     * The url is encoded before matching, while getBitmap and getImageSize match the url exactly
     * as given.
     */
    public static void clearDiskCache(String url) {
        File file = getFile(UrlUtils.encodeUrl(url));
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Null or empty urls are ignored. Otherwise the memory entry is invalidated before the disk
     * file is deleted.
     */
    public static void clearCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            clearMemoryCache(url);
            clearDiskCache(url);
        }
    }

}
