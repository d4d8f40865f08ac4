/*
 * Keeps two image caches in step: ImageModel rows in the app database, reached through App's DAO
 * session, and the image loader cache behind PicassoCacheUtils. Each removal path deletes the
 * matching rows and evicts the same URLs from the loader cache. Some paths resolve URLs first,
 * from a cache model or from basket items and ScanGo help images. buildQuery and buildJson
 * assemble a request body that lists image queries with their hash and expiration date.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.picasso.PicassoCacheUtils;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageCacheUtils {
    public static String PARAM_QUERY = "Query";
    public static String PARAM_HASH = "Hash";
    public static String PARAM_EXPR_DATE = "ExpirationDate";

    /**
     * Builds the request JSON by string concatenation.
     */
    public static JsonObject buildJson(String appName, List<LinkedHashMap<String, String>> queriesList) {
        // Values are inserted unescaped, so they must not contain double quotes or backslashes.
        // Example: appName "A" and one query built by buildQuery give
        // {AppName:"A",Queries:[{Query:"x",Hash:"h",ExpirationDate:"d"}]}. An empty list gives
        // Queries:[].
        StringBuilder json = new StringBuilder();
        json.append("{AppName:" + "\"" + appName + "\"");
        json.append(",Queries:[");

        for (int i=0; i<queriesList.size(); i++) {
            HashMap<String, String> queryMap = queriesList.get(i);

            json.append("{");
            // j starts at -1 and is incremented first, so it equals the current entry's index.
            // This puts a comma after every entry except the last.
            int j = -1;
            for (Map.Entry<String, String> val : queryMap.entrySet()) {
                j++;
                json.append(val.getKey()).append(":\"").append(val.getValue()).append("\"");
                if(j < queryMap.entrySet().size()-1) {
                    json.append(",");
                }
            }
            json.append("}");
            if(i < queriesList.size()-1) {
                json.append(",");
            }
        }
        json.append("]}");
        Logger.LogDebug(json.toString());
        // Gson's parseString parses leniently, which accepts the unquoted keys built above. The
        // result is cast because the text always starts with an object.
        return (JsonObject) JsonParser.parseString(json.toString());
    }

    public static LinkedHashMap<String, String> buildQuery(String image, String hash, String expirationDate) {
        // A LinkedHashMap keeps insertion order, so the fields appear as Query, Hash,
        // ExpirationDate in the JSON.
        LinkedHashMap<String, String> query = new LinkedHashMap<>();
        query.put(PARAM_QUERY, image);
        query.put(PARAM_HASH, hash);
        query.put(PARAM_EXPR_DATE, expirationDate);

        return query;
    }

    public void removeImage(ImageModel image) {
        // A null image is ignored. Otherwise the row is deleted, then its URL is evicted from the
        // loader cache.
        if(image != null) {
            App.getInstance().getDaoSession().getImageModelDao().delete(image);
            clearImageLoaderCache(image.getURL());
        }
    }

    public void removeImages(List<ImageModel> images) {
        if (!CollectionUtils.isEmpty(images)) {
            // All rows are deleted in one transaction before each URL is evicted.
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(images);

            for (ImageModel image: images) {
                clearImageLoaderCache(image.getURL());
            }
        }
    }

    public void removeAllImages() {
        // Loads every row and deletes them. The whole loader cache is cleared even when the table
        // is empty.
        List<ImageModel> images = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().list();
        if (!CollectionUtils.isEmpty(images)) {
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(images);
        }
        clearImageLoaderCache();
    }

    public static void clearImageCache(Feature feature, String itemTitle) {
        // Looks up the cache model by item title and the feature's string form, then clears every
        // image URL generated for it.
        clearImageCache(PEImageUrlGenerator.getImageUrlsForModel(CacheUtil.findCacheModel(itemTitle, feature.toString())));
    }

    public static void clearImageCache(List<String> urls) {
        if (CollectionUtils.isEmpty(urls)) {
            return;
        }
        try {
            // URLs are evicted before the rows are deleted. Any exception is printed and
            // swallowed, so evictions already done stay done.
            for(String url : urls) {
                clearImageLoaderCache(url);
            }

            List<ImageModel> images = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                    .where(ImageModelDao.Properties.URL.in(urls))
                    .list();
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(images);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAllBasketImages() {
        ImageCacheUtils cacheUtils = new ImageCacheUtils();

        try {
            // The outer catch silently drops a failure to read basket items. The inner try keeps
            // one failing lookup from stopping the rest.
            List<BasketItemModel> models = App.getInstance().getDaoSession().getBasketItemModelDao().queryBuilder().list();

            if (!CollectionUtils.isEmpty(models)) {
                for (BasketItemModel item: models) {
                    if (!TextUtils.isEmpty(item.getImageUrl())) {
                        try {
                            List<ImageModel> images = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                                    .where(ImageModelDao.Properties.URL.eq(item.getImageUrl()))
                                    .list();
                            cacheUtils.removeImages(images);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) { }

        // remove help images
        String scanGoInstance = PEConfigReader.getFirstFeatureName(Feature.ScanGo);

        // Only the first ScanGo feature instance is considered. Its help images are removed only
        // when that config is enabled.
        if (!TextUtils.isEmpty(scanGoInstance)) {
            ScanGoConfig config = new ScanGoConfig(scanGoInstance);

           if (config.isEnabled()) {
               List<String> helpImagesIds = new ArrayList<>();
               if (!TextUtils.isEmpty(config.getStartCodeHelpImageId())) {
                   helpImagesIds.add(config.getStartCodeHelpImageId());
               }

               if (!TextUtils.isEmpty(config.getBasketHelpImageId())) {
                   helpImagesIds.add(config.getBasketHelpImageId());
               }

               if (!TextUtils.isEmpty(config.getCheckoutHelpImageId())) {
                   helpImagesIds.add(config.getCheckoutHelpImageId());
               }

               if (helpImagesIds.size() > 0) {
                   for (String imageId: helpImagesIds) {
                       // The URL is rebuilt from the image service and id, with the display width
                       // used for both dimensions. The eq lookup below finds rows only if they
                       // were cached under exactly this URL.
                       String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
                       try {
                           List<ImageModel> images = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                                   .where(ImageModelDao.Properties.URL.eq(imageUrl)).list();
                           cacheUtils.removeImages(images);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }
           }
        }
    }

    public static void clearImageLoaderCache(String imageUri) {
        PicassoCacheUtils.clearCache(imageUri);
    }

    public static void clearImageLoaderCache() {
        PicassoCacheUtils.clearCache();
    }

    /**
     * Returns the first row whose URL matches, or null when there is none.
     */
    public static ImageModel getImageModelDao(String url) {
        List<ImageModel> images = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                .where(ImageModelDao.Properties.URL.eq(url))
                .list();
        if(!CollectionUtils.isEmpty(images)) {
            return images.get(0);
        }
        return null;
    }
}
