/*
 * Runs one of three app start-up paths as a WorkManager ListenableWorker, chosen by the ACTION
 * string read from the input data in the constructor. startWork hands off to handleAction, which
 * maps each action to a ListenableFuture. The paths are the config-driven initApp, a mobile-portal
 * load on the background executor, and a synchronous cache check. The portal and cache paths
 * finish by posting a ConfigLoadedCompleteEvent on the BusProvider bus. The Azure branch of
 * initApp posts nothing here and completes its future from AzureConfigServiceTask's handler
 * instead.
 */
package de.rennemex.mlfbase.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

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
import de.rennemex.mlfbase.utility.ResultHandler;

public class PEInitServiceListenableWorker extends ListenableWorker {

    /**
     * this class use ListenableFuture for executing
     */

    public static String ACTION = "ACTION";
    public static String WORKER_ID = "WORKER_ID";
    private String action;
    public static String id;
    /**
     * Already-completed futures kept in static fields, so every instance returns the same finished
     * future object for its synchronous outcomes.
     */
    private static ListenableFuture<Result> success = CallbackToFutureAdapter.getFuture(completer -> completer.set(Result.success()));
    private static ListenableFuture<Result> failure = CallbackToFutureAdapter.getFuture(completer -> completer.set(Result.failure()));

    public static final String ACTION_INITAPP_MOBILEPORTAL = "de.rennemex.actions.INITAPPFROMMOBILEPORTAL";
    public static final String ACTION_INITAPP = "de.rennemex.actions.ACTION_INITAPP";
    public static final String ACTION_INITAPPFROMCACHE = "de.rennemex.actions.INITAPPFROMCACHE";

    public static String LOAD_DATA_AFTER_CONFIG_LOADED = "LOAD_DATA_AFTER_CONFIG_LOADED";
    /**
     * Reset to false at the start of initApp and set true only after ConfigServiceTask reports
     * that a fresh config was loaded from the portal.
     */
    private boolean newConfig = false;
    Intent dataServiceIntent;


    public PEInitServiceListenableWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // A missing ACTION key yields null, which matches none of the constants in handleAction
        // and so ends in the failure future.
        action = workerParams.getInputData().getString(ACTION);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {

        return handleAction();
    }

    private ListenableFuture<Result> handleAction() {

        if (ACTION_INITAPP.equals(action)) {

            return initApp();

        } else if (ACTION_INITAPP_MOBILEPORTAL.equals(action)) {
            // The portal load runs on WorkManager's background executor. An exception thrown by it
            // completes the future exceptionally and fails the work. A normal return counts as
            // success, whichever event was posted.
            return CallbackToFutureAdapter.getFuture(completer -> {
                getBackgroundExecutor().execute(() -> {
                    try {
                        initAppFromMobilePortal();
                        completer.set(Result.success());
                    } catch (Exception e) {
                        completer.setException(e);
                    }
                });
                // The returned string is only the debug label CallbackToFutureAdapter attaches to
                // the future.
                return ACTION_INITAPP_MOBILEPORTAL;
            });

        } else if (ACTION_INITAPPFROMCACHE.equals(action)) {

            // The cache check runs on the calling thread before the pre-built success future is
            // returned, so the work succeeds even when no cached config exists; that case is
            // signalled only through the posted event.
            initAppFromCache();
            return success;
        }

        return failure;
    }

    private ListenableFuture<Result> initApp() {

        Logger.Log("Service: initApp() called");
        newConfig = false;
        // Configure cacheService
        boolean useAzureCache = true;
        // Both flags start true, so the Azure branch is taken unless the code below sets one to
        // false. Trace: if getModule throws, neither flag is reassigned and both stay true; if
        // only the preference read throws, useAzureCache keeps its config value and the user flag
        // stays true. A preference that was never stored reads as false and routes to the portal.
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
            Logger.Log("AzureConfigServiceTask: Read azure config");
            return CallbackToFutureAdapter.getFuture(completer -> {
                AzureConfigServiceTask task = new AzureConfigServiceTask();
                // The error argument is ignored and only the Boolean picks success or failure;
                // inside this lambda, success is the parameter, not the static future. Until the
                // task calls this handler, the future stays pending.
                ResultHandler<Boolean> handler = (success, error) -> {
                    if (success) {
                        completer.set(Result.success());
                    } else {
                        completer.set(Result.failure());
                    }
                };
                task.execute(handler);
                return handler;
            });
        } else {
            // Read mobile portal url
            initAppFromMobilePortal();
            // Here the portal load has already run on the thread that called startWork, so the
            // finished success future is returned whatever its outcome.
            return success;
        }


    }

    /**
     * AppStartTask's result selects one of three branches. Null posts an event with its error flag
     * set, and an empty string posts the cache event without contacting the portal. Any other
     * value is passed to ConfigServiceTask as the portal URL. Only a successful portal load sets
     * the third event flag and newConfig.
     */
    private void initAppFromMobilePortal() {

        AppStartTask appStartTask = new AppStartTask();
        String pePortalUrlString = appStartTask.execute(true);

        if (pePortalUrlString != null && pePortalUrlString.equals("")) {
            // Read config from cache
            Logger.Log("Service: Read config from cache");
            ConfigLoadedCompleteEvent event = new ConfigLoadedCompleteEvent(PeInitType.MobilePortal, false, false);
            BusProvider.getInstance().post(event);

        } else if (pePortalUrlString != null) {
            // Load config from MobilePortal
            ConfigServiceTask configServiceTask = new ConfigServiceTask(pePortalUrlString);
            boolean loaded = configServiceTask.execute();

            if (!loaded) {
                // Read config from cache
                Logger.Log("Service: Read config from cache");
                // Both the failed-load and new-config branches call
                // PEConfigReader.getInstance(true) before posting; the events they post differ
                // only in the third flag.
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
        // Only a non-null value containing a non-whitespace character counts as cached; null,
        // empty or blank content posts the event with its error flag set.
        String config = filePersister.readString("CACHE_CONFIG");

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
