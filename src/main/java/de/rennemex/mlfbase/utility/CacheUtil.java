/*
 * Reads and clears the app's locally stored feature cache, kept in a DAO-backed CacheModel table
 * whose rows are keyed by feature type and feature name and hold a JSON value. getFeature fetches
 * one row and returns the "articles" array from its JSON. getContacts and getFeatureOrNull are
 * thin wrappers: one fixes the feature, the other turns the failure into null. removeCache wipes
 * chat data, images and several other tables, each step guarded on its own.
 * onAllModulesLoadedComplete hands a fresh chat configuration to ChatUtil and reloads chat
 * contacts from the cache, and isCacheEnabled combines a module setting with a stored preference.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BeaconModelDao;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.util.List;

public class CacheUtil {

    public static JsonArray getContacts(String featureName) throws NoDataException {
        return getFeature(Feature.Contacts, featureName);
    }

    /**
     * Takes the first row matching both feature type and name, parses its value as a JSON object
     * and returns its "articles" member. Any failure along the way is turned into NoDataException:
     * no matching row (get(0) on an empty list), unparseable JSON, a non-object root, or a missing
     * or non-array "articles".
     */
    public static JsonArray getFeature(Feature feature, String featureName) throws NoDataException
    {
        try {
            CacheModel cache = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(feature))
                    .where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
            JsonElement e = JsonParser.parseString(cache.getValue());
            JsonArray array = e.getAsJsonObject().get("articles").getAsJsonArray();
            return array;
        }
        catch (Exception e)
        {
            throw new NoDataException();
        }
    }

    /**
     * Same lookup as getFeature, but a missing or unreadable entry gives null instead of an
     * exception.
     */
    public static JsonArray getFeatureOrNull(Feature feature, String featureName)
    {
        try
        {
            return getFeature(feature,featureName);
        }
        catch (NoDataException e)
        {
            return null;
        }
    }

    /**
     * The name is compared with model.getFeatureName().equals and the type with
     * featureType.equals, so a row with a null name or a null featureType argument throws
     * NullPointerException rather than returning false.
     */
    public static boolean isModelInList(String featureName, String featureType,List<CacheModel> listCache)
    {
        // A null or empty list yields false before featureName is touched.
        if(CollectionUtils.isEmpty(listCache))
            return false;
        for(CacheModel model : listCache)
        {
            if(model.getFeatureName().equals(featureName) && featureType.equals(model.getFeatureType()))
                return true;
        }
        return false;
    }

    /**
     * Loads every cache row and scans them in memory, returning the first one whose name and type
     * both match. Any exception while querying or comparing is printed and treated like no match,
     * giving null.
     */
    public static CacheModel findCacheModel(String featureName, String featureType) {
        try {
            for (CacheModel model : App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list())
                if (model.getFeatureName().equals(featureName) && featureType.equals(model.getFeatureType()))
                    return model;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exceptions from the chat setup are printed and swallowed so the caller carries on.
     */
    public static void onAllModulesLoadedComplete()
    {
        try {
            initChatContacts();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void initChatContacts()
    {
        // The config is handed to ChatUtil before the enabled check, so ChatUtil holds the current
        // config even when chat is off; contacts are loaded only when it is on.
        ChatConfig chatConfig = new ChatConfig();
        ChatUtil.setChatConfig(chatConfig);
        if(chatConfig.isEnabled()) {
            ChatUtil.loadChatContactsFromCache();
        }
    }

    /**
     * Synchronized on the class so two wipes can't interleave. Chat and image caches are cleared
     * first, then the cache table, then the push, beacon, advertising and shopping list tables.
     * Each database step has its own try block, so a failure is logged and the remaining steps
     * still run.
     */
    public static synchronized void removeCache()
    {
        new ChatUtil().removeAllCache();
        new ImageCacheUtils().removeAllImages();
        try {
            List<CacheModel> listCache = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
            // deleteInTx removes all loaded cache rows in one transaction; an empty or null list
            // skips the call.
            if (!CollectionUtils.isEmpty(listCache))
                App.getInstance().getDaoSession().getCacheModelDao().deleteInTx((listCache));
        }catch (Exception e)
        {
            Logger.LogError(e.getMessage());
        }

        try {
            PushModelDao pushModelDao=App.getInstance().daoSession.getPushModelDao();
            if(pushModelDao!=null)
            {
                pushModelDao.loadAll().clear();
                // deleteAll removes every row of the push table; the same pattern repeats for the
                // beacon, advertising and shopping list tables below.
                pushModelDao.deleteAll();
            }
        }catch (Exception e)
        {
            Logger.LogError(e.getMessage());
        }

        try {
            BeaconModelDao beaconModelDao=App.getInstance().daoSession.getBeaconModelDao();
            if(beaconModelDao!=null)
            {
                beaconModelDao.loadAll().clear();
                beaconModelDao.deleteAll();
            }
        }catch (Exception e)
        {
            Logger.LogError(e.getMessage());
        }

        try {
            AdvertisingModelDao advertisingModelDao=App.getInstance().daoSession.getAdvertisingModelDao();
            if(advertisingModelDao!=null)
            {
                advertisingModelDao.loadAll().clear();
                advertisingModelDao.deleteAll();
            }
        }catch (Exception e)
        {
            Logger.LogError(e.getMessage());
        }

        try {
            ShoppingListModelDao shoppingListModelDao=App.getInstance().daoSession.getShoppingListModelDao();
            if(shoppingListModelDao!=null)
            {
                shoppingListModelDao.loadAll().clear();
                shoppingListModelDao.deleteAll();
            }
        }catch (Exception e)
        {
            Logger.LogError(e.getMessage());
        }
    }

    public static boolean isCacheEnabled() {
        try {
            // Caching counts as enabled only when the settings module flag and the stored user
            // preference (false when unset) are both true. A missing module or any other exception
            // yields false.
            return PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue") && App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
