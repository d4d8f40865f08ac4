/*
 * Derives image-service URLs from cached feature data. Each feature's module config names the
 * article property that holds an image id, and PEModulesUrlHelper turns that id, the configured
 * ImageService and a pixel size into a URL. getImageUrlsForModel reads the {"articles":[...]} JSON
 * stored in a CacheModel and yields display-sized URLs, plus a thumbnail URL for Flyer articles.
 * generateImageUrlsForCacheData collects these across all cache entries, and the remaining methods
 * work on single article objects.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.Settings;

import java.util.ArrayList;
import java.util.List;

public class PEImageUrlGenerator {

    /**
     * Generate a list of all available PEImageService urls for the list models in the cache
     * @return list of image urls
     */
    public static List<String> generateImageUrlsForCacheData() {
        CacheModelDao cacheModelDao = App.getInstance().getDaoSession().getCacheModelDao();
        List<String> urls = new ArrayList<>();

        // Entries are read in ascending Priority, so their image URLs appear in that order in the
        // result.
        List<CacheModel> models = cacheModelDao.queryBuilder()
                .orderAsc(CacheModelDao.Properties.Priority)
                .list();

        for (CacheModel cacheModel : models) {
            List<String> urlList = getImageUrlsForModel(cacheModel);
            // Null results from entries whose data cannot be parsed are skipped rather than
            // failing the whole collection.
            if(urlList != null && urlList.size() > 0) {
                urls.addAll(urlList);
            }
        }

        return urls;
    }

    public static String getImageUrlForModelWithArticleGuid(Feature feature, String featureName, JsonObject articleObject) {
        return getImageUrlForModelWithArticleGuid(feature, featureName, articleObject, null);
    }

    public static String getImageUrlForModelWithArticleGuid(Feature feature, String featureName, JsonObject articleObject, String column) {
        // Stays "" when the feature has no image identifier or the article lacks that property.
        String url = "";
        ConfigModule configModule = PEConfigReader.getModuleByString(featureName);
        String imageIdentifier = getImageIdentifier(configModule, feature);

        if(!TextUtils.isEmpty(imageIdentifier)) {
            if(!articleObject.has(imageIdentifier)) {
                return url;
            }
            String articleGuid = articleObject.getAsJsonPrimitive(imageIdentifier).getAsString();
            String imageService = configModule.getString("ImageService");

            // Both dimensions use DisplayWidth, so the request is square even for Ads, unlike
            // getImageUrlsForModel.
            url = PEModulesUrlHelper.getImageUrlForPEImageService(imageService,
                    articleGuid,
                    App.getInstance().DisplayWidth,
                    App.getInstance().DisplayWidth);

            if(url != null) {
                Logger.LogDebug("PEImageUrlGenerator: Adding image for " + feature.name() + "(" + url + ")");
            }
        }

        return url;
    }

    /**
     * Generate the image url for the model.
     * @param cacheModel CacheModel we require the urls for.
     * @return list of image urls
     */
    public static List<String> getImageUrlsForModel(CacheModel cacheModel) {
        try {
            // The value must be the object form written by
            // transformPEServicesResponseForCacheModel. Malformed JSON, a FeatureType unknown to
            // valueOf, or a missing articles array all reach the outer catch and return null.
            JsonObject response = JsonParser.parseString(cacheModel.getValue()).getAsJsonObject();
            List<String> urls = new ArrayList<>();

            Feature feature = Feature.valueOf(cacheModel.getFeatureType());

            String imageIdentifier;
            String featureName = cacheModel.getFeatureName();
            ConfigModule configModule = PEConfigReader.getModuleByString(featureName);

            imageIdentifier = getImageIdentifier(configModule, feature);

            Logger.LogDebug("Adding images for feature " + feature.name() + " to queue.");
            if (!TextUtils.isEmpty(imageIdentifier)) {
                JsonArray articles = response.get("articles").getAsJsonArray();
                for (JsonElement article : articles) {
                    String articleGuid = null;
                    try {
                        String imageService;
                        articleGuid = article.getAsJsonObject()
                                .getAsJsonPrimitive(imageIdentifier)
                                .getAsString();

                        imageService = configModule.getString("ImageService");

                        // Ads request the display's width by height; every other feature asks for
                        // a square of the display width. For example, a 1080×1920 display gives
                        // 1080×1920 for Ads and 1080×1080 otherwise.
                        String url = PEModulesUrlHelper.getImageUrlForPEImageService(imageService,
                                articleGuid,
                                App.getInstance().DisplayWidth,
                                feature ==  Feature.Ads ? App.getInstance().DisplayHeight: App.getInstance().DisplayWidth);

                        if(url != null) {
                            Logger.LogDebug("PEImageUrlGenerator: Adding image for " + cacheModel.getFeatureType() + "(" + url + ")");
                            urls.add(url);
                            // Flyer articles add two entries in order: the full-size image, then
                            // its thumbnail, which is "" when getListItemImageUrl finds no field
                            // or no service.
                            if(feature ==  Feature.Flyer) {
                                urls.add(getListItemImageUrl(feature, featureName, article.getAsJsonObject()));
                            }
                        }
                    } catch(NullPointerException e) {
                        //This happens if the current article is missing the value that belongs to imageIdentifier.
                        urls.add("");
                    }
                }
            }

            // When no identifier is configured, the list is empty, not null.
            return urls;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Flyer thumbnails reuse the main image field at FLYER_THUMBNAIL_SIZE; every other feature
     * reads ListImageField at THUMBNAIL_SIZE. The URL is square at that size. It returns "" when
     * the field is unset, absent from the article, or no ImageService is configured.
     */
    public static String getListItemImageUrl(Feature feature, String featureName, JsonObject articleJSON) {
        String listIdentifier;
        int width = Settings.THUMBNAIL_SIZE;
        String imageService;
        ConfigModule configModule = PEConfigReader.getModuleByString(featureName);

        switch (feature) {
            case Flyer:
                listIdentifier = getImageIdentifier(configModule, feature);
                width = Settings.FLYER_THUMBNAIL_SIZE;
                break;
            default:
                listIdentifier = configModule.getString("ListImageField");
        }

        String url = "";

        if(!TextUtils.isEmpty(listIdentifier) && articleJSON.has(listIdentifier)) {
            if(!TextUtils.isEmpty(configModule.getString("ImageService"))) {
                String articleGuid = articleJSON.getAsJsonPrimitive(listIdentifier).getAsString();
                imageService = configModule.getString("ImageService");

                url = PEModulesUrlHelper.getImageUrlForPEImageService(imageService,
                        articleGuid,
                        width,
                        width);

                Logger.LogDebug("PEImageUrlGenerator: Adding a list item image for " + feature.name()  + "(" + url + ")");
            }

        }

        return url;
    }

    /**
     * Maps each feature to the config key naming its image property; Flyer and Branches share the
     * "Abbildung" key. Features not listed, and keys whose value is empty or null, give "", which
     * callers treat as having no images.
     */
    public static String getImageIdentifier(ConfigModule configModule, Feature feature) {
        String imageIdentifier = "";

        switch (feature) {
            case Offers:
                imageIdentifier = configModule.getString("ItemImageField");
                break;
            case Flyer:
            case Branches:
                imageIdentifier = configModule.getString("Abbildung");
                break;
            case Contacts:
            case Lexicon:
            case AskTheExpert:
            case AskTheExpertDashboard:
            case Agenda:
            case Rooms:
            case Recipes:
            case GroupedTable_Recipe:
            case MealOfTheDay:
                imageIdentifier = configModule.getString("DetailsImageField");
                break;
            case Ads:
                imageIdentifier = configModule.getString("ImageField");
                break;
        }

        if (TextUtils.isEmpty(imageIdentifier)) {
            imageIdentifier = "";
        }

        return imageIdentifier;
    }



}
