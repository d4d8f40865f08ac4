/*
 * Keeps cached feature data and its images current. Update timing comes from each feature module's
 * configuration. Service responses are reshaped into the {"articles":[...]} form stored in a
 * CacheModel, which PEImageUrlGenerator later reads back to derive image URLs. Freshness checks
 * send each image's query, stored hash and expiration to PeCacheService. In the asynchronous
 * reply, items whose hash differs from the stored ImageModel either get the new hash written
 * (single-image path) or have their cached image removed (batch path), and the ImageObservable is
 * then told loading is done. A once-per-day sweep clears loader caches for expired Flyer images.
 */
package de.rennemex.mlfbase.utility;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.interfaces.ImageObservable;
import de.rennemex.mlfbase.service.PeCacheService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.SortConfigUtils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

public class PEDataServiceHelper {

    private final static long MILLIS_IN_MINUTE = 60 * 1000;
    private static final long MILLIS_IN_DAY = MILLIS_IN_MINUTE * 1440;

    /**
     * Formats epoch milliseconds into the expiration text sent with each query item, in the device
     * time zone; for example 0 ms in UTC becomes 1970-01-01 00:00:00.000.
     */
    private final static SimpleDateFormat SDF =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    /**
     * Reads UpdateIntervalInMinutes from the feature's module config. A configured 0 falls back to
     * 70 minutes (4,200,000 ms), and an enabled test-device preference overrides any value with 1
     * minute (60,000 ms); the int minutes are widened to long by MILLIS_IN_MINUTE.
     */
    public static long getUpdateIntervalMillis(CacheModel cacheModel)  {
        ConfigModule configModule = PEConfigReader.getModuleByString(cacheModel.getFeatureName());
        int updateIntervalInMinutes = configModule.getInt("UpdateIntervalInMinutes");
        if(updateIntervalInMinutes == 0) {
            updateIntervalInMinutes = 70;
        }
        if (App.preferences.getBoolean(App.TestDeviceEnabledKey, false)) {
            updateIntervalInMinutes = 1;
        }

        return updateIntervalInMinutes * MILLIS_IN_MINUTE;
    }

    /**
     * Returns when the feature should next refresh, or the passed-in update value unchanged when
     * the feature has no config module or no cache entry. Example: an entry updated at 1,000,000
     * ms with the 70-minute default gives 1,000,000 + 4,200,000 = 5,200,000.
     */
    public static long getNextUpdate(String feature, long update) {
        ConfigModuleWrapper configModule = new ConfigModuleWrapper(feature);
        if(!configModule.Exists()) {
            return update;
        }

        String featureName = configModule.getFeatureName();
        String featureType = configModule.getFeature().toString();

        // The lookup uses the wrapper's resolved name and type, not the raw feature string.
        CacheModel cacheModel = CacheUtil.findCacheModel(featureName, featureType);
        if(cacheModel == null) return update;
        long interval = getUpdateIntervalMillis(cacheModel);
        return cacheModel.getUpdateDate() + interval;
    }

    /**
     * Transforms the PEServices JSON-Response for the CacheModel. It only retains the ArticleNumber
     * and ArticleGuid and adds the Data of the ArticleItems at the same level as
     * ArticleGuid in the Json. It also drops all non-specified fields and sorts the JSON-Array
     * according to the configuration.
     *
     * @param response  the response from PeServices
     * @return JsonObject containing a Json-Array of transformed data
     */
    public static String transformPEServicesResponseForCacheModel(String response, String featureType, String featureName) {
        // Declared outside the try so that articles transformed before a failure are still
        // returned; an unparseable response yields {"articles":[]}.
        JsonArray transformedArrayOfArticles = new JsonArray();
        try {
            // Expects a top-level object whose "value" member is the article array; if it is
            // missing, an exception ends the whole transformation.
            JsonArray articles = JsonParser.parseString(response).getAsJsonObject().get("value").getAsJsonArray();

            for (JsonElement articleElement : articles) {
                JsonObject transformedObject = new JsonObject();
                transformedObject.addProperty("ArticleGuid", articleElement.getAsJsonObject().get("ArticleGuid").getAsString());
                transformedObject.addProperty("ArticleNumber", articleElement.getAsJsonObject().get("ArticleNumber").getAsString());
                // Each article item becomes one property named by its Name, and items sharing a
                // name overwrite earlier ones. For example, an item {Name:"Price", Data:"2.99"}
                // becomes "Price":"2.99" beside ArticleGuid.
                JsonArray articleItemsArray = articleElement.getAsJsonObject().get("ArticleItems").getAsJsonArray();

                for (JsonElement articleItem : articleItemsArray) {
                    JsonObject articleItemObject = articleItem.getAsJsonObject();

                    // Items with no Data member are skipped; items whose Data is present but null
                    // are stored as JSON null.
                    if (articleItemObject.has("Data")) {
                        String data = null;
                        if (articleItemObject.get("Data") != null && !articleItemObject.get("Data").isJsonNull()) {
                            data = articleItemObject.get("Data").getAsString();
                        }

                        transformedObject.addProperty(articleItemObject.get("Name").getAsString(), data);
                    }
                }

                transformedArrayOfArticles.add(transformedObject);
            }

            // Sorting needs a non-empty result plus both feature type and name, because the sort
            // configuration is looked up by that pair.
            if(!CollectionUtils.isEmpty(transformedArrayOfArticles)
                && !TextUtils.isEmpty(featureType)
                && !TextUtils.isEmpty(featureName)) {

                String sortField = SortConfigUtils.getSortField(featureName, featureType);
                if(!TextUtils.isEmpty(sortField)) {
                    String order = SortConfigUtils.getSortOrder(featureName, featureType);
                    if(!TextUtils.isEmpty(order)) {
                        // With a configured order, "asc" in any case sorts ascending and any other
                        // value descending; with no order, JsonUtils' two-argument sort is used.
                        transformedArrayOfArticles = JsonUtils.sort(transformedArrayOfArticles, sortField, true, order.equalsIgnoreCase("asc"));
                    } else {
                        transformedArrayOfArticles = JsonUtils.sort(transformedArrayOfArticles, sortField);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wraps the array under "articles", the key that getImageUrlsForModel reads back.
        return "{\"articles\":" + transformedArrayOfArticles.getAsJsonArray().toString() + "}";
    }

    /**
     * Asks the image cache service for the current hash of one image, sending the stored hash, or
     * "0" when none is set. Only a reply with at least one item reaches updateImage, which stores
     * the new hash.
     */
    public void updateImageHash(ImageModel imageModel) {
        ArrayList<LinkedHashMap<String, String>> items = new ArrayList<>();
        HashMap<String, String> mapperHashQuery = new HashMap<>();
        // Despite its name, this is one minute past now (1*1*1*60*1000 = 60,000 ms). It is sent as
        // the item's expiration and is written to the model if the hash changes.
        long nDaysAhead = System.currentTimeMillis() + 1 * 1 * 1 * 60 * 1000;
        try {
            String query = PEModulesUrlHelper.getQueryFromPEImageServiceUrl(imageModel.getURL());
            // Maps the query back to its URL, because reply items carry only the query and must be
            // matched to an ImageModel.
            mapperHashQuery.put(query, imageModel.getURL());
            items.add(ImageCacheUtils.buildQuery(query, imageModel.getHash() == null ? "0" : imageModel.getHash(), SDF.format(nDaysAhead)));


            JsonObject body = ImageCacheUtils.buildJson(App.getInstance().APIKey, items);
            PeCacheService.checkForImageUpdates(App.getInstance().APIKey, body, jsonObject -> {
                if(jsonObject != null && jsonObject.get("items").getAsJsonArray().size() > 0)  {
                    updateImage(jsonObject, mapperHashQuery, nDaysAhead);
                }
            });

        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * For each reply item, resolves the query to a URL through mapperHashQuery. When the reply
     * hash differs from the stored one, it saves the new hash, the given expiration and a fresh
     * modified time. Items without a hash are skipped, and a failure on one item is caught so the
     * rest still run.
     */
    private static void updateImage(JsonObject body, HashMap<String, String> mapperHashQuery, long nDaysAhead)  {
        JsonArray items = body.get("items").getAsJsonArray();
        for(int ix=0; ix<items.size(); ++ix) {
            JsonObject item = (JsonObject) items.get(ix);
            String query = null;
            String hash = null;
            JsonElement element = item.get(ImageCacheUtils.PARAM_QUERY);
            if(element != null) {
                query = item.get(ImageCacheUtils.PARAM_QUERY).getAsString();
            }

            element = item.get(ImageCacheUtils.PARAM_HASH);
            if(element != null) {
                hash = item.get(ImageCacheUtils.PARAM_HASH).getAsString();
            }

            String url = null;
            if(mapperHashQuery.containsKey(query)) {
                url = mapperHashQuery.get(query);
            }

            Logger.LogDebug("******* (2) Image API onComplete() Add Hash Query:" + query + " Hash:" + hash);

            if(hash != null) {
                try {
                    ImageModel imgModel = ImageCacheUtils.getImageModelDao(url);
                    if(!hash.equals(imgModel.getHash())) {
                        imgModel.setHash(hash);
                        imgModel.setExpirationDate(nDaysAhead);
                        imgModel.setModified(System.currentTimeMillis());
                        App.getInstance().getDaoSession().getImageModelDao().update(imgModel);
                    }
                } catch (Exception throwable) {
                 throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Batch hash check for the given cache entries; null and Dashboard entries are skipped. Stored
     * models get a hash of at least "0" and an extended expiration before their queries are sent.
     * The observable receives imagesLoaded once the outcome is known, including when there is
     * nothing to check or sending throws.
     */
    public void invalidateImageCacheIfHashChanged(List<CacheModel> cacheMoelList, ImageObservable observable) {
        ArrayList<LinkedHashMap<String, String>> items = new ArrayList<>();
        HashMap<String, String> mapperHashQuery = new HashMap<>();
        for (CacheModel cacheModel : cacheMoelList) {
            if (cacheModel == null
                    || cacheModel.getFeatureType().equals(Feature.Dashboard.toString())) continue;

            List<String> urls = PEImageUrlGenerator.getImageUrlsForModel(cacheModel);
            if(!CollectionUtils.isEmpty(urls)) {
                // Drops the empty placeholders that getImageUrlsForModel adds for articles lacking
                // an image identifier.
                urls.removeIf(s -> s.isEmpty());
            }

            if(CollectionUtils.isEmpty(urls)) continue;
            List<ImageModel> imgModels = null;
            try {
                // Only images already recorded as ImageModel rows are checked; URLs that were
                // never loaded are left out of the request.
                imgModels = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                        .where(ImageModelDao.Properties.URL.in(urls)).list();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(CollectionUtils.isEmpty(imgModels)) continue;
            int nDayAhead = getImageCacheExpirationIntervalInDays(cacheModel);
            // The int day count is widened to long by MILLIS_IN_DAY, so the 14-day default adds 14
            // × 86,400,000 = 1,209,600,000 ms without int overflow.
            long nDaysAhead = System.currentTimeMillis() + nDayAhead * MILLIS_IN_DAY;
            for(ImageModel imageModel : imgModels) {
                // Empty and "NotSet" hashes are set to "0" before the query is built from them.
                if(TextUtils.isEmpty(imageModel.getHash()) || imageModel.getHash().equals("NotSet")) {
                    imageModel.setHash("0");
                }

                // Expiration only moves forward: a later stored date is kept.
                imageModel.setExpirationDate(Math.max(imageModel.getExpirationDate(), nDaysAhead));
                App.getInstance().getDaoSession()
                        .getImageModelDao().update(imageModel);
            }
            for(ImageModel imgModel : imgModels) {
                String query = PEModulesUrlHelper.getQueryFromPEImageServiceUrl(imgModel.getURL());
                // If two models yield the same query, the later URL wins this mapping.
                mapperHashQuery.put(query, imgModel.getURL());
                Logger.LogDebug("******* query " + query + ", hash:" + imgModel.getHash());
                items.add(ImageCacheUtils.buildQuery(query, imgModel.getHash(), SDF.format(imgModel.getExpirationDate())));
            }
        }

        // There is nothing to ask the service about, so loading is reported as finished right
        // away.
        if(CollectionUtils.isEmpty(items)) {
            observable.imagesLoaded();
            return;
        }

        try {
            JsonObject body = ImageCacheUtils.buildJson(App.getInstance().APIKey, items);
            PeCacheService.checkForImageUpdates(App.getInstance().APIKey, body, jsonObject -> {
                if(jsonObject != null && jsonObject.get("items").getAsJsonArray().size() > 0)  {
                    updateImages(jsonObject, mapperHashQuery, observable);
                } else {
                    observable.imagesLoaded();
                }
            });
        } catch (Exception throwable) {
            observable.imagesLoaded();
        }
    }


    /**
     * Handles the batch reply. Each item whose hash differs from the stored ImageModel has its
     * cached image removed through ImageCacheUtils. Items without a hash are skipped and per-item
     * failures are caught. imagesLoaded is called once, after all items.
     */
    public void updateImages(JsonObject body, HashMap<String, String> mapperHashQuery, ImageObservable observable)  {
        HashMap<String, Pair<String, Long>> updateImageModels = new HashMap<>();

        ImageCacheUtils imageCacheUtils = new ImageCacheUtils();

        JsonArray items = body.get("items").getAsJsonArray();
        Logger.LogDebug("******* Image API onComplete() changed :" + items.size());
        for(int ix=0; ix<items.size(); ++ix) {
            JsonObject item = (JsonObject) items.get(ix);
            String query = null;
            String hash = null;
            JsonElement element = item.get(ImageCacheUtils.PARAM_QUERY);
            if(element != null) {
                query = item.get(ImageCacheUtils.PARAM_QUERY).getAsString();
            }

            element = item.get(ImageCacheUtils.PARAM_HASH);
            if(element != null) {
                hash = item.get(ImageCacheUtils.PARAM_HASH).getAsString();
            }

            String url = null;
            if(mapperHashQuery.containsKey(query)) {
                url = mapperHashQuery.get(query);
            }

            if(hash != null) {

                try {
                    ImageModel imgModel = ImageCacheUtils.getImageModelDao(url);
                    if(!hash.equals(imgModel.getHash())) {
                        updateImageModels.put(url, Pair.create(hash, imgModel.getExpirationDate()));
                        Logger.LogDebug("******* Image API onComplete() DELETE Query:"
                                + query);
                        imageCacheUtils.removeImage(imgModel);

                    }
                } catch (Exception throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        observable.imagesLoaded();
    }


    /**
     * A configured value of 0 or below falls back to 14 days.
     */
    private int getImageCacheExpirationIntervalInDays(CacheModel cacheModel) {
        ConfigModuleWrapper configModule = new ConfigModuleWrapper(cacheModel.getFeatureName());
        int nDayAhead = configModule.getImageCacheExpirationIntervalInDays();
        if(nDayAhead <= 0) nDayAhead = 14;
        return nDayAhead;
    }


    /**
     * Runs at most once per calendar day, and only for Flyer images. If no day is stored, the
     * default is yesterday, so the first call does the work.
     */
    public static void removeAllExpiredImages() {
        // Days are compared as epoch-day numbers, so the check changes at local midnight rather
        // than 24 hours after the last run.
        long todayInDays = LocalDate.now().toEpochDay();
        SharedPreferences pref = App.getInstance().getSharedPreferences(App.PREF_UNIQUE_ID, 0);
        long lastDay = pref.getLong(App.PREF_LAST_UPDATE_EXPIRED_IMAGES, todayInDays - 1);
        if(todayInDays == lastDay ) return;

        // The day is stored before any work, so a failure later in the sweep is not retried until
        // the next day.
        pref.edit().putLong(App.PREF_LAST_UPDATE_EXPIRED_IMAGES, todayInDays).apply();

        List<CacheModel> cacheModels = null;
        try {
            cacheModels = App.getInstance().getDaoSession().getCacheModelDao()
                    .queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.Flyer.name()))
                    .list();
        } catch (Exception e) {

        }

        // A failed query leaves cacheModels null, which ends the sweep just like an empty result.
        if(CollectionUtils.isEmpty(cacheModels)) return;
        for(CacheModel cacheModel : cacheModels) {
            List<String> urls = PEImageUrlGenerator.getImageUrlsForModel(cacheModel);
            if(!CollectionUtils.isEmpty(urls)) {
                urls.removeIf(s -> s.isEmpty());
            }

            if(CollectionUtils.isEmpty(urls)) continue;
            List<ImageModel> imgModels = null;
            try {
                imgModels = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                        .where(ImageModelDao.Properties.URL.in(urls)).list();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(CollectionUtils.isEmpty(imgModels)) continue;

            ListIterator<ImageModel> iterator = imgModels.listIterator();
            while (iterator.hasNext()) {
                ImageModel imgModel = iterator.next();
                // An image counts as expired once its expiration timestamp is strictly before now.
                // A failure clearing one image is ignored so the remaining images are still
                // checked.
                if (imgModel.getExpirationDate() < System.currentTimeMillis()) {
                    try {
                        ImageCacheUtils.clearImageLoaderCache(imgModel.getURL());
                        iterator.remove();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
