/*
 * Runs the same three start-up paths as the listenable variant, but as a synchronous WorkManager
 * Worker, and ServiceWorkerUtils.startPeInitServiceWorker enqueues it. The ACTION input chooses
 * the path in handleAction. initApp picks between the Azure cache task and the mobile portal,
 * while initAppFromMobilePortal and initAppFromCache post a ConfigLoadedCompleteEvent on the
 * BusProvider bus. Outcomes travel only through those events, because doWork reports success for
 * every action, including unknown ones.
 */
package de.rennemex.mlfbase.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.PeInitType;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteEvent;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.AppStartTask;
import de.rennemex.mlfbase.service.tasks.AzureConfigServiceTask;
import de.rennemex.mlfbase.service.tasks.ConfigServiceTask;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class PEInitServiceWorker extends Worker {

    /**
     * Input-data key under which ServiceWorkerUtils stores the action string.
     */
    public static String ACTION = "ACTION";
    /**
     * This worker's action, from its input data.
     */
    private String action;
    public static final String ACTION_INITAPP_MOBILEPORTAL = "de.rennemex.actions.INITAPPFROMMOBILEPORTAL";
    public static final String ACTION_INITAPP = "de.rennemex.actions.ACTION_INITAPP";
    public static final String ACTION_INITAPPFROMCACHE = "de.rennemex.actions.INITAPPFROMCACHE";

    /**
     * Reset at each initApp call and set true only when the portal delivered a new config.
     */
    private boolean newConfig = false;

    public PEInitServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        action = workerParams.getInputData().getString(ACTION);
    }

    @NonNull
    @Override
    public Result doWork() {

        handleAction();
        // Returned on every path, even after an error event or an unknown action, so WorkManager
        // never retries or marks this work failed; consumers must listen for the bus events.
        return Result.success();
    }

    private void handleAction() {

        // A null or unrecognised action matches no branch and does nothing.
        if (ACTION_INITAPP.equals(action)) {

            initApp();

        } else if (ACTION_INITAPP_MOBILEPORTAL.equals(action)) {
            initAppFromMobilePortal();

        } else if (ACTION_INITAPPFROMCACHE.equals(action)) {

            initAppFromCache();
        }
    }

    private void initApp() {

        Logger.Log("Service: initApp() called");
        newConfig = false;
        // Configure cacheService
        boolean useAzureCache = true;
        // Both flags default to true, so if reading the Settings module throws, the Azure branch
        // is taken. A preference that was never stored reads as false and routes to the portal
        // instead.
        boolean userPreferenceAzureCache = true;
                /*
                  Check if azure cache is enabled in config
                 */
        try {

            PEConfigReader.getInstance(true);

            useAzureCache = PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue");

                    /*
                      Check if azure cache is enabled by the user
                    */

            userPreferenceAzureCache =
                    App.preferences.getBoolean(App.AzureCacheEnabledKey, false);

        } catch(Exception e) {
            e.printStackTrace();
        }

        if (useAzureCache && userPreferenceAzureCache) {
            // Read config from Azure Cache Service
            Logger.Log("AzureConfigServiceTask: Read config");
            // Nothing in this method observes the task's outcome, and no ConfigLoadedCompleteEvent
            // is posted here on this branch.
            AzureConfigServiceTask task = new AzureConfigServiceTask();
            // the result of the task is not used here
            task.execute((success, error) -> {});
        } else {
            initAppFromMobilePortal();
        }
    }

    private void initAppFromMobilePortal() {

        AppStartTask appStartTask = new AppStartTask();
        // A null result posts the error-flagged event, and an empty string posts the cache event
        // without a network load. Any other string is used as the portal URL.
        String pePortalUrlString = appStartTask.execute(true);

        if (pePortalUrlString != null && pePortalUrlString.equals("")) {
            // Read config from cache
            Logger.Log("Service: Read config from cache");
            ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.MobilePortal, false, false);
            BusProvider.getInstance().post(event);

        } else if (pePortalUrlString != null) {
            // Load config from MobilePortal
            ConfigServiceTask configServiceTask = new ConfigServiceTask(pePortalUrlString);
            // False falls back to the cached config and posts the same event as the empty-URL
            // case; true sets newConfig and the third event flag.
            boolean loaded = configServiceTask.execute();

            if (!loaded) {
                // Read config from cache
                Logger.Log("Service: Read config from cache");
                 PEConfigReader.getInstance(true);
                ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.MobilePortal, false, false);
                BusProvider.getInstance().post(event);

            } else {
                // Read new config from MobilePortal was possible
                Logger.Log("Service: Read new config");
                newConfig = true;
                PEConfigReader.getInstance(true);
                ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.MobilePortal, false, true);
                BusProvider.getInstance().post(event);
            }
        } else {
            // error
            ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.MobilePortal, true, false);
            BusProvider.getInstance().post(event);
        }
    }

    private void initAppFromCache() {
        // Init app from cache
        Logger.Log("Service: initAppFromCache() called");

        FilePersister filePersister = FilePersister.getInstance();
        String config = filePersister.readString("CACHE_CONFIG");

        // Blank or whitespace-only content counts as no cache, the same as null, and posts the
        // error-flagged event.
        if (config != null && !config.trim().equals("")) {
            ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.Cache, false, false);
            BusProvider.getInstance().post(event);
        } else {
            // No cached config available
            ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.Cache, true, false);
            BusProvider.getInstance().post(event);
        }
    }
}
