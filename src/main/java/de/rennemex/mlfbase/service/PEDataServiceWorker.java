/*
 * Keeps a local cache table of module data current and reports progress over the app's event bus,
 * running as a background work request. The input action chooses between refreshing every due
 * module and refreshing one named module, and a preference or config default chooses between the
 * Azure cache service and direct PE service calls. Every path first syncs the cache table rows
 * with the module request items built from the current config, then picks rows whose update
 * interval has passed. Fetched values are written back through the DAO, and each module result and
 * the end of a full refresh are posted as bus events for listeners.
 */
package de.rennemex.mlfbase.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.service.tasks.ModuleGetDataTask;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.types.PEModuleRequestItem;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEDataServiceHelper;
import de.rennemex.mlfbase.utility.PEModulesUrlGenerator;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;

public class PEDataServiceWorker extends Worker {
    /**
     * Shared millisecond timestamp formatter, set to GMT by the static block below.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    static {
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Values for the ACTION input key; handleAction compares against these with equals, so any
     * other value does nothing.
     */
    public static final String ACTION_GET_ALL_DATA = "de.rennemex.actions.ACTION_GET_ALL_DATA";
    public static final String ACTION_GET_MODULE_DATA = "de.rennemex.actions.ACTION_GET_MODULE_DATA";

    private String action;
    /**
     * Keys under which callers put the action, module name, module type and always-update flag
     * into the work request's input data.
     */
    public static String ACTION ="ACTION";
    public static String MODULENAME ="MODULENAME";
    public static String MODULETYPE ="MODULETYPE";
    public static String MODULE_ALWAYS_UPDATE ="MODULE_ALWAYS_UPDATE";

    /**
     * Feature name that identifies the dashboard app banner in isAppBanner; it gets the kiosk
     * prefix in kiosk mode, so banner rows are matched by the name the active mode uses.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();


    /**
     * Reads the action once at construction; handleAction later checks it for null and does
     * nothing without it.
     */
    public PEDataServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        action=workerParams.getInputData().getString(ACTION);

        if(App.getInstance().kioskModeActive ) {
            dashboardFeatureName = PEConfigReader.addKioskPrefix(Feature.Dashboard.name());
        }
    }

    @Subscribe()
    public void connectivityChanged(NetworkStateChangedEvent event) {
        boolean isOnline = event.isOnline;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Result.success() is returned on every path, including fetch failures; failures only
        // reach logs and bus events, so WorkManager never retries this work.
        handleAction();
        return Result.success();
    }

    private void handleAction() {
        if(action!=null) {
            // Both flags start as true, so if reading the Settings config throws, the Azure path
            // is chosen; if only the preference read throws, the config value already read is
            // kept.
            boolean azureEnabledDefault=true;
            boolean azureEnabled = true;
            try {
                azureEnabledDefault=PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue");
                azureEnabled = App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // A stored preference always wins; only when the key was never written does the config
            // default decide. For example, a stored false picks PE services even when the config
            // default is true.
            if (ACTION_GET_ALL_DATA.equals(action)) {
                if(App.preferences.contains(App.AzureCacheEnabledKey)) {
                    if (azureEnabled)
                        getAllDataFromAzure();
                    else
                        getAllDataFromPEServices();
                }
                else {
                    if (azureEnabledDefault)
                        getAllDataFromAzure();
                    else
                        getAllDataFromPEServices();
                }
            } else if (ACTION_GET_MODULE_DATA.equals(action)) {
                // Module name and type may be null if the caller omitted them; alwaysUpdate falls
                // back to false.
                String moduleName=getInputData().getString(MODULENAME);
                String moduleType=getInputData().getString(MODULETYPE);
                boolean alwaysUpdate=getInputData().getBoolean(MODULE_ALWAYS_UPDATE,false);

                if(App.preferences.contains(App.AzureCacheEnabledKey)) {
                    if (azureEnabled)
                        getSpecificDataFromAzure(moduleName, moduleType, alwaysUpdate);
                    else
                        getSpecificDataFromPEServices(moduleName, moduleType, alwaysUpdate);
                }
                else {
                    if (azureEnabledDefault)
                        getSpecificDataFromAzure(moduleName, moduleType, alwaysUpdate);
                    else
                        getSpecificDataFromPEServices(moduleName, moduleType, alwaysUpdate);
                }
            }
        }
    }

    /**
     * Uses the list of due rows after syncing the table; expired images are only cleared when at
     * least one row is due.
     */
    private void getAllDataFromAzure() {
        List<CacheModel> cacheModelList = getCleanedUpList();

        if(!CollectionUtils.isEmpty(cacheModelList)) {
            PEDataServiceHelper.removeAllExpiredImages();
        }
        getAllDataFromAzure(cacheModelList);
    }

    /**
     * Refreshes one module synchronously from PE services and posts one ModuleDataLoadEvent per
     * matching row, with null on a failed fetch.
     */
    private void getSpecificDataFromPEServices(String featureName,String featureType,boolean alwaysUpdate) {
        List<CacheModel> cacheModelList = getModelsForUpdateOrNotify(featureName,featureType,alwaysUpdate);
        // CollectionUtils.isEmpty is true for null too, which covers getModelsForUpdateOrNotify
        // returning null after it has already posted the event.
        if(CollectionUtils.isEmpty(cacheModelList)) return;

        for (CacheModel model : cacheModelList) {
            // The list can hold every due row, so only rows whose name matches and whose type
            // matches (null-safe) are fetched.
            if(model.getFeatureName().equals(featureName) && Objects.equals(model.getFeatureType(), featureType)) {
                Logger.Log( "Service: PE => getting data for " + model.getFeatureName() + "." );

                String url = model.getURL();
                //search for config-item with same "ModuleName" as model.getFeatureName() and get its "PeApiAppKey"
                String appKey = PEConfigReader.getModuleByString( model.getFeatureName() ).getString("PeApiAppKey");
                // The response comes back as a string from this call, so rows are fetched one
                // after another; null is treated as failure.
                String response = new ModuleGetDataTask().getData(url, appKey);

                if (response != null) {
                    Logger.Log("                            -> RESPONSE       :" + response);

                    model.setUpdateDate(System.currentTimeMillis());

                    String peServicesCacheModelValue = PEDataServiceHelper.transformPEServicesResponseForCacheModel(response, model.getFeatureName(), model.getFeatureType());

                    model.setValue(peServicesCacheModelValue);
                    // Writes the same fixed hash value that syncCacheTableFromCurrentConfig gives
                    // rows, replacing any hash from the Azure path.
                    model.setHash("PEDATA");

                    App.getInstance().getDaoSession().getCacheModelDao().update(model);

                    notifyModuleDataLoaded(model);


                } else {
                    // Error code 4 marks a null PE response for a single-module request.
                    Logger.LogError(getFormattedError(4, model.getFeatureName(), "-", url));
                    notifyModuleDataLoaded(null);
                }
            }
        }
    }

    /**
     * Refreshes one module through PeCacheService, passing the row's current hash so the service
     * can compare; results are handled in the callback.
     */
    private void getSpecificDataFromAzure(String featureName, String featureType, boolean alwaysUpdate) {
        List<CacheModel> cacheModelList = getModelsForUpdateOrNotify(featureName,featureType,alwaysUpdate);

        if(CollectionUtils.isEmpty(cacheModelList)) return;
        // When the dashboard config is missing or banner articles are off, the app banner row is
        // not fetched.
        boolean useArticles=DashboardConfig.exists() && DashboardConfig.isBannerUseArticles();

        PEDataServiceHelper pe = new PEDataServiceHelper();

        for (CacheModel model : cacheModelList) {
            if(model.getFeatureName().equals(featureName) && Objects.equals(model.getFeatureType(), featureType))
            {
                try
                {
                    // Returning here ends the whole loop after posting one null event, so no later
                    // matching row is tried.
                    if(isAppBanner(model) && !useArticles) {
                        notifyModuleDataLoaded(null);
                        return;
                    }

                    // Blanks the Udid value and forces UserGuid to App. For example,
                    // "?a=1&Udid=abc&UserGuid=&b=2" becomes "?a=1&Udid=&UserGuid=&b=2" after the
                    // regexes, since an empty UserGuid does not match [^&]+; then
                    // "?a=1&Udid=&UserGuid=App&b=2"; and after dropping "Udid=" and collapsing
                    // "&&", "?a=1&UserGuid=App&b=2".
                    String url = model.getURL().replaceAll("(?<=Udid=)[^&]+","").replaceAll("(?<=UserGuid=)[^&]+","App");
                    if(url.contains("UserGuid=")) {
                        url=url.replace("UserGuid=&","UserGuid=App&");
                        url=url.replace("&&","&");
                    }
                    if(url.contains("Udid=")) {
                        url=url.replace("Udid=","");
                        url=url.replace("&&","&");
                    }


                    // The lambda needs an effectively final copy, since url is reassigned above.
                    final String finalUrl=url;

                    PeCacheService.loadArticles(App.getInstance().APIKey, url, model.getHash(),
                            (JsonObject object) -> {


                                if (object != null)
                                {
                                    String objectValue = object.get("Value").getAsString();
                                    model.setUpdateDate(System.currentTimeMillis());

                                    // In this path the new value is stored only when the response
                                    // also carries a Hash; otherwise only the update date changes.
                                    if(object.get("Hash")!=null) {
                                        model.setHash(object.get("Hash").getAsString());

                                        model.setValue(objectValue);
                                    }

                                    Logger.LogDebug( "Azure value: " +objectValue );

                                    // Runs for this single row before the DAO update, so the
                                    // stored row still holds the earlier state while the helper
                                    // runs.
                                    pe.invalidateImageCacheIfHashChanged(Arrays.asList(model), () -> {});

                                    App.getInstance().getDaoSession().getCacheModelDao().update(model);

                                    notifyModuleDataLoaded(model);
                                }
                                else {
                                    // Error code 1 marks a null object from the service for a
                                    // single-module request.
                                    Logger.LogError(getFormattedError(1, model.getFeatureName(), "Error in getSpecificDataFromAzure()", finalUrl));
                                    notifyModuleDataLoaded(null);
                                }
                            });
                }
                catch(Exception e) {
                    // Any exception before or during the call still posts a null event, so
                    // listeners hear back for this request.
                    e.printStackTrace();
                    notifyModuleDataLoaded(null);
                }
            }
        }
    }

    /**
     * Returns the rows that are due for refresh; it never returns null, and an empty table after
     * sync gives an empty list.
     */
    @NonNull
    private List<CacheModel> getCleanedUpList() {
        // Syncing first means rows just created from new config items, which have updateDate 0,
        // are included in the query below.
        syncCacheTableFromCurrentConfig();

        Long currentTime = System.currentTimeMillis();
        List<CacheModel> models = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
        Logger.Log("###############################################");
        List<CacheModel> modelsToUpdate = new ArrayList<>();

        boolean useArticles=DashboardConfig.exists() && DashboardConfig.isBannerUseArticles();

        for (CacheModel model : models) {
            // Skipped banner rows are never due while articles are off, so no path fetches them
            // then.
            if(isAppBanner(model) && !useArticles) continue;

            // A model is refreshed once its update interval has passed, if it was never loaded, or if it is the app banner
            long updateInterval = PEDataServiceHelper.getUpdateIntervalMillis(model);

            long nextUpdateTime = model.getUpdateDate() + updateInterval;
            // The comparison is strict. For example, updateDate 1,000,000 with an interval of
            // 3,600,000 gives 4,600,000; at 4,600,001 the row is due, at exactly 4,600,000 it is
            // not, unless it was never loaded or is the banner.
            if ( Long.compare(currentTime, nextUpdateTime) > 0 || model.getUpdateDate() == 0 || isAppBanner(model)) {
                modelsToUpdate.add(model);
            }
        }
        return modelsToUpdate;
    }

    /**
     * Refreshes every due row one by one from PE services and posts AllModuleDataLoaded when it
     * reaches the last row.
     */
    private void getAllDataFromPEServices() {
        List<CacheModel> modelsToUpdate = getCleanedUpList();

        // needed for calling the notifyAllModuleDataLoaded() once all data is loaded
        String lastCacheModelFeatureName = "";
        // The last row is identified by feature name only, so any earlier row with the same name
        // also triggers the all-loaded post.
        if(!CollectionUtils.isEmpty(modelsToUpdate))
            lastCacheModelFeatureName = modelsToUpdate.get(modelsToUpdate.size()-1).getFeatureName();

        // With nothing due, the all-loaded event is posted at once and the loop below has nothing
        // to run.
        if(lastCacheModelFeatureName.equals("")) {
            notifyAllModuleDataLoaded();
        }

        for (CacheModel model : modelsToUpdate) {
            if ( model.getUpdateDate() == 0 )
            {
                Logger.Log( "Service: Getting data for " + model.getFeatureName() + " anew." );
            }
            else
            {
                Logger.Log( "Service: Updating data for " + model.getFeatureName() + "." );
            }

            // The app key lookup sits outside the try, so an exception from the config read leaves
            // the method without posting the all-loaded event.
            String url = model.getURL();
            //search for config-item with same "ModuleName" as model.getFeatureName() and get its "PeApiAppKey"
            String appKey = PEConfigReader.getModuleByString( model.getFeatureName() ).getString("PeApiAppKey");
            try
            {
                String response = new ModuleGetDataTask().getData(url, appKey);

                if (response != null)
                {
                    Logger.Log( "                            -> RESPONSE       :" + response );

                    model.setUpdateDate( System.currentTimeMillis() );

                    String peServicesCacheModelValue = PEDataServiceHelper.transformPEServicesResponseForCacheModel( response, model.getFeatureName(), model.getFeatureType() );

                    model.setValue(peServicesCacheModelValue);
                    model.setHash("PEDATA");

                    App.getInstance().getDaoSession().getCacheModelDao().update(model);

                    // A module event is posted only on success; failures below only log and, for
                    // the last row, post the all-loaded event.
                    notifyModuleDataLoaded(model);

                    //Send AllModuleDataLoaded-Event when last CacheModel was called. Everything seem to be loaded.
                    if(lastCacheModelFeatureName.equals(model.getFeatureName())) {
                        notifyAllModuleDataLoaded();
                    }
                    Logger.LogDebug(response);

                }
                else
                {
                    //Send AllModuleDataLoaded-Event when last CacheModel was called. Everything seem to be loaded.
                    if(lastCacheModelFeatureName.equals(model.getFeatureName())) {
                        notifyAllModuleDataLoaded();
                    }

                    // Error code 2 marks a null PE response during a full refresh.
                    Logger.LogError( getFormattedError(2, model.getFeatureName(), "-", url) );
                }
            }
            catch (Exception e){
                //Send AllModuleDataLoaded-Event when last CacheModel was called. Everything seem to be loaded.
                if(lastCacheModelFeatureName.equals(model.getFeatureName())) {
                    notifyAllModuleDataLoaded();
                }

                // Error code 3 marks an exception during a full refresh, with the exception
                // message as the message part.
                Logger.LogError(getFormattedError(3, model.getFeatureName(), e.getMessage(), url));
            }

        }
    }

    /**
     * Starts one PeCacheService request per due row and posts AllModuleDataLoaded once every
     * request has been counted.
     */
    private void getAllDataFromAzure(List<CacheModel> modelsToUpdate) {
        Logger.Log( "GETTING DATA FROM AZURE DATA SERVICE");

        // Atomic counters are used because they are read and updated from the request callbacks.
        AtomicInteger currentRequest = new AtomicInteger();
        AtomicInteger totalRequests = new AtomicInteger();

        // An empty or null list posts the all-loaded event and returns before any counting is set
        // up.
        String lastCacheModelFeatureName = CollectionUtils.isEmpty(modelsToUpdate) ? "" : modelsToUpdate.get(modelsToUpdate.size()-1).getFeatureName();

        if(lastCacheModelFeatureName.equals("")) {
            notifyAllModuleDataLoaded();
            return;
        }

        boolean useArticles=DashboardConfig.exists() && DashboardConfig.isBannerUseArticles();

        PEDataServiceHelper pe = new PEDataServiceHelper();

        // The total includes banner rows that are skipped below, which are counted by a direct
        // increment instead of a request.
        totalRequests.set(modelsToUpdate.size());
        // Counts one finished request. Only the one that brings the count to the total checks image
        // invalidation, once over the whole list, and then posts the all-loaded event.
        Runnable countRequest = () -> {
            // Only the exact match to the total fires, so the image check and event run once per
            // call. For example, with three rows the third counted request takes the count from 2
            // to 3 and fires.
            if (currentRequest.incrementAndGet() == totalRequests.intValue()) {
                //Invalidation of ImageCache if Hash differs from local Cache
                pe.invalidateImageCacheIfHashChanged(modelsToUpdate, () -> {});
                notifyAllModuleDataLoaded();
            }
        };
        for (CacheModel model : modelsToUpdate)
        {
            if ( model.getUpdateDate() == 0 )
            {
                Logger.Log( "Service: Getting data for " + model.getFeatureName() + " anew." );
            }
            else
            {
                Logger.Log( "Service: Updating data for " + model.getFeatureName() + "." );
            }

            // A skipped banner row posts the all-loaded event itself if it carries the last row's
            // name.
            if(isAppBanner(model) && !useArticles) {
                //Send AllModuleDataLoaded-Event when last CacheModel was called. Everything seem to be loaded.
                if(lastCacheModelFeatureName.equals(model.getFeatureName())) {
                    notifyAllModuleDataLoaded();
                }
                // This increment bypasses countRequest, so the total check never runs on this step
                // and cannot post the event a second time.
                currentRequest.getAndIncrement();
                continue;
            }
            try
            {
                // Same Udid and UserGuid rewriting as in getSpecificDataFromAzure.
                String url=model.getURL().replaceAll("(?<=Udid=)[^&]+","").replaceAll("(?<=UserGuid=)[^&]+","App");
                if(url.contains("UserGuid=")) {
                    url=url.replace("UserGuid=&","UserGuid=App&");
                    url=url.replace("&&","&");
                }
                if(url.contains("Udid=")) {
                    url=url.replace("Udid=","");
                    url=url.replace("&&","&");
                }


                final String finalUrl=url;

                // Each callback updates its own row and then counts exactly once, whether or not
                // the object is null.
                PeCacheService.loadArticles(App.getInstance().APIKey, url, model.getHash(),
                        (JsonObject object) -> {
                            if (object != null)
                            {
                                String objectValue = object.get("Value").getAsString();
                                model.setUpdateDate(System.currentTimeMillis());

                                if(object.get("Hash")!=null) {
                                    model.setHash(object.get("Hash").getAsString());
                                }

                                //Set Value
                                if(!objectValue.equals("304"))
                                    model.setValue(objectValue);

                                // A Value of "304" keeps the stored value and posts no module
                                // event, except for the banner row, which is always reported; the
                                // hash and update date still change.
                                if(!objectValue.equals("304") || isAppBanner(model)) {
                                    App.getInstance().getDaoSession().getCacheModelDao().update(model);
                                    notifyModuleDataLoaded(model);
                                }
                                // Runs on every non-null response, so the new update date is
                                // stored even when the value was kept.
                                App.getInstance().getDaoSession().getCacheModelDao().update(model);
                            }
                            else {
                                // NULL Response Handling
                                Logger.LogError( getFormattedError(8, model.getFeatureName(), "Error in PeCacheService.loadArticles()", finalUrl));
                            }

                            // Counting happens after the row is stored, so the final image check
                            // sees every updated row.
                            countRequest.run();
                        });
            }
            catch(Exception e) {
                //A failed request is counted as well, so the AllModuleDataLoaded-Event still comes.
                countRequest.run();
                // If the exception came after the callback had already counted, this row is
                // counted twice.
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the cache table match the module request items from the current config: stale rows are
     * deleted, changed URLs are updated and new items are inserted.
     */
    private void syncCacheTableFromCurrentConfig() {
        PEModulesUrlGenerator pemg = new PEModulesUrlGenerator();
        CacheModelDao cacheModelDao = App.getInstance().getDaoSession().getCacheModelDao();

        List<CacheModel> cacheModelList = cacheModelDao.queryBuilder().list();

        List<PEModuleRequestItem> peModuleRequestItemItems = pemg.getAllRequestItems();

        // A non-empty table is reconciled row by row; an empty one is filled directly from the
        // items in the branch below.
        if(cacheModelList.size()!=0) {
            Logger.Log( "Service: Syncing cache table." );

            // Delete cache models where no module exists
            for (CacheModel cm : cacheModelList) {
                CacheModel cacheModel = cm;

                PEModuleRequestItem peItem = null;
                boolean foundModuleForCacheModel = false;
                for (PEModuleRequestItem pi : peModuleRequestItemItems) {
                    peItem = pi;

                    // The first pass matches a row to an item by module name and category.
                    if(cacheModel.getFeatureName().equals(peItem.ModuleName) && cacheModel.getCategory().equals(peItem.Category)) {
                        foundModuleForCacheModel = true;
                        break;
                    }
                }


                // Rows with no matching item are deleted, so their cached values are lost.
                if(!foundModuleForCacheModel) {
                    cacheModelDao.delete(cacheModel);
                    Logger.LogError( "Service: Deleting " + cacheModel.getFeatureName() + " from cache table" );
                }
                else if(peItem!=null && !cacheModel.getURL().equals(peItem.URL))  {
                    // After a match, peItem still holds the matched item because the loop breaks
                    // on it.
                    cacheModel.setURL(peItem.URL);
                    // The priority holds the update interval in minutes; a config value of 0 falls
                    // back to 12 * 60 = 720 minutes.
                    cacheModel.setPriority(PEConfigReader.getModuleByString(peItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ? PEConfigReader.getModuleByString(peItem.ModuleName).getInt("UpdateIntervalInMinutes") : 12 * 60);
                    // Resetting the hash makes the next cache service request treat the row as new
                    // for the changed URL.
                    cacheModel.setHash("PEDATA");

                    cacheModelDao.update(cacheModel);
                    Logger.LogError( "Service: Updating " + cacheModel.getFeatureName() + " url" );
                }
            }

            // Add new config item to cache table
            cacheModelList = cacheModelDao.queryBuilder().list();

            // The second pass matches by URL and module name on the re-read table, so an item
            // whose URL a row already got in the first pass is not inserted again.
            for (PEModuleRequestItem pemri : peModuleRequestItemItems) {
                PEModuleRequestItem peItem = pemri;

                Boolean featureInCache = false;

                for (CacheModel cm : cacheModelList) {
                    CacheModel cacheModel = cm;
                    if(cacheModel.getURL().equals(peItem.URL) && cacheModel.getFeatureName().equals(peItem.ModuleName)) {
                        featureInCache = true;
                        break;
                    }
                }


                // New rows get updateDate 0, which makes getCleanedUpList treat them as due on the
                // next check.
                if(!featureInCache) {
                    Logger.Log("Service: Creating new entry for " +  peItem.ModuleName );
                    CacheModel cacheModel = new CacheModel();
                    cacheModel.setFeatureName(peItem.ModuleName);
                    cacheModel.setFeatureType(peItem.ModuleType);
                    cacheModel.setCategory(peItem.Category);
                    cacheModel.setURL(peItem.URL);
                    cacheModel.setValue(null);
                    final int iNewItemPriority = PEConfigReader.getModuleByString(peItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ? PEConfigReader.getModuleByString(peItem.ModuleName).getInt("UpdateIntervalInMinutes") : 12 * 60; //Default: each module gets a default prio of 12 hours (if "UpdateIntervalInMinutes" is not used within the module config)
                    cacheModel.setPriority(iNewItemPriority);
                    cacheModel.setCreatedDate(System.currentTimeMillis());
                    cacheModel.setUpdateDate(Long.valueOf(0));
                    cacheModel.setLastUsed(Long.valueOf(0));
                    cacheModel.setHash("PEDATA");

                    cacheModelDao.insert(cacheModel);
                }
            }
        } else {
            // Every request item gets a fresh row with updateDate 0, so all of them are due on the
            // first refresh.
            Logger.Log("Service: Cache table empty. Initializing table");

            for (PEModuleRequestItem peItem : peModuleRequestItemItems){
                CacheModel cacheModel = new CacheModel();
                cacheModel.setFeatureName(peItem.ModuleName);
                cacheModel.setFeatureType(peItem.ModuleType);
                cacheModel.setCategory(peItem.Category);
                cacheModel.setURL(peItem.URL);
                cacheModel.setValue(null);
                final int iNewItemPriority = PEConfigReader.getModuleByString(peItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ? PEConfigReader.getModuleByString(peItem.ModuleName).getInt("UpdateIntervalInMinutes") : 12 * 60; //Default: each module gets a default prio of 12 hours (if "UpdateIntervalInMinutes" is not used within the module config)
                cacheModel.setPriority(iNewItemPriority);
                cacheModel.setCreatedDate(System.currentTimeMillis());
                cacheModel.setUpdateDate(Long.valueOf(0));
                cacheModel.setLastUsed(Long.valueOf(0));
                cacheModel.setHash("PEDATA");

                cacheModelDao.insert(cacheModel);
            }
        }

    }

    /**
     * Returns the rows to refresh for one module, or null after it has already posted the
     * ModuleDataLoadEvent itself; callers must stop on null.
     */
    private List<CacheModel> getModelsForUpdateOrNotify(String featureName,String featureType, boolean alwaysUpdate) {
        List<CacheModel> cacheModelList = new ArrayList<CacheModel>();

        // With alwaysUpdate the interval check is skipped: after syncing, only the module's own
        // row is returned, if it exists.
        if(alwaysUpdate) {
            syncCacheTableFromCurrentConfig();

            CacheModel cacheModel = CacheUtil.findCacheModel(featureName,featureType);
            if (cacheModel == null) {
                notifyModuleDataLoaded(null);
                // No row for this name and type, so a null event is posted and the caller does
                // nothing.
                return null;
            }
            cacheModelList.add(cacheModel);
        }
        else {
            //alwaysUpdate==false -> if module is not in the list than do not update the cache anylonger
            cacheModelList=getCleanedUpList();

            // Without alwaysUpdate, a module that is not due is not fetched; listeners get the
            // current cached row instead, or null if there is none.
            if (!CacheUtil.isModelInList(featureName,featureType,cacheModelList)) {
                CacheModel cacheModel = CacheUtil.findCacheModel(featureName,featureType);
                notifyModuleDataLoaded(cacheModel);
                return null;
            }
        }

        // This list holds every due row, not just the requested module's, which is why both
        // callers filter by name and type.
        return cacheModelList;
    }


    /**
     * For example, (2, "News", "-", "u") gives "Service 2 -> feature: News, message: -, url: u".
     */
    private static String getFormattedError(int errorNumber, String feature, String type, String url)
    {
        return String.format("Service %d -> feature: %s, message: %s, url: %s",
                errorNumber, feature, type, url);
    }

    /**
     * Both the kiosk-aware dashboard name and the AppBanner category must match; either alone is
     * not a banner row.
     */
    private boolean isAppBanner(CacheModel model) {
        return model.getFeatureName().equals(dashboardFeatureName) && model.getCategory().equals("AppBanner");
    }

    /**
     * Listeners get the updated row, or null for a failure or missing row, through the shared bus
     * instance.
     */
    private void notifyModuleDataLoaded(CacheModel model) {
        BusProvider.getInstance().post(new ModuleDataLoadEvent(model));
    }

    /**
     * Signals that a full refresh has finished, whether each request succeeded or failed.
     */
    private void notifyAllModuleDataLoaded() {
        BusProvider.getInstance().post(new AllModuleDataLoaded());
    }
}
