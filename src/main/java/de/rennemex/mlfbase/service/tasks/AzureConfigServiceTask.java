package de.rennemex.mlfbase.service.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.PeInitType;
import de.rennemex.mlfbase.bus.events.ConfigLoadAzureFailedEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteEvent;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.PeCacheService;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ResultHandler;

public class AzureConfigServiceTask {

    /**
     * Always returns false; the outcome reaches the UI only through the bus events posted here or
     * in the callback.
     */
    public boolean execute() {
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

                // if we do not have a package name, we can not register the module on the config service of azure
                e.printStackTrace();
                Logger.LogWarning("Azure: PackageInfo failed, aborting registration to azure");
                BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                return false;
            }

            // set params for our initiation call
            String appVersion = "1.0";
            if(packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
            String currentHash;
            // "NotSet" is sent when no hash has been stored yet, e.g. on the first run.
            if (App.preferences.getString(App.AzureConfigCacheCurrentHash, null) == null) {
                currentHash = "NotSet";
            } else {
                currentHash = App.preferences.getString(App.AzureConfigCacheCurrentHash, null);
            }

            // call loadConfig with our parameters
            PeCacheService.loadConfig(App.getInstance().APIKey, appVersion, currentHash, result -> {
                if (result != null) {
                    String jsonContent = result.get("Value").getAsString();
                    // A Value of "304" means the config matches the hash sent, so the cache and
                    // stored hash stay as they are.
                    if (!jsonContent.equals("304")) {
                        // add new json content to cache and read final json config
                        Logger.LogDebug("CacheSeriviceV2 value: " + jsonContent);
                        FilePersister.getInstance().persistString(jsonContent, "CACHE_CONFIG");
                        // The hash is stored only after the new content is persisted, so the hash
                        // sent next time describes what is in CACHE_CONFIG.
                        App.preferences.edit().putString(App.AzureConfigCacheCurrentHash, result.get("Hash").getAsString()).apply();
                        // Runs after the cache write, so anything it reads from CACHE_CONFIG sees
                        // the new content.
                        PEConfigReader.getInstance(true);
                    }

                    // post ConfigLoadedCompleteAzureEvent so that the UI knows, we're finished with loading the azure settings
                    BusProvider.getInstance().post(new ConfigLoadedCompleteAzureEvent(false, true));
                } else {
                    // we have got an error, inform UI, that we're done with loading azure settings
                    // but we did not get any settings
                    Logger.LogError("PeCacheService.loadConfig Error");
                    BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            // inform UI that we have no azure settings
            BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
        }

        return false;
    }

    /**
     * Same flow as execute(), but the caller also gets a callback, and ConfigLoadedCompleteEvent
     * replaces the Azure-specific events.
     */
    public void execute(final ResultHandler<Boolean> handler) {
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

                // if we do not have a package name, we can not register the module on the config service of azure
                e.printStackTrace();
                Logger.LogWarning("Azure: PackageInfo failed, aborting registration to azure");
                // This path posts PeInitType.Cache, unlike the other failure paths, which post
                // PeInitType.Azure.
                BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(PeInitType.Cache, true, false));
                handler.onComplete(false, null);
                return;
            }

            // set params for our initiation call
            String appVersion = "1.0";
            if(packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
            String currentHash;
            if (App.preferences.getString(App.AzureConfigCacheCurrentHash, null) == null) {
                currentHash = "NotSet";
            } else {
                currentHash = App.preferences.getString(App.AzureConfigCacheCurrentHash, null);
            }

            // call loadConfig with our parameters
            PeCacheService.loadConfig(App.getInstance().APIKey, appVersion, currentHash, result -> {
                if (result == null) {
                    // we have got an error, inform UI, that we're done with loading azure settings
                    // but we did not get any settings
                    Logger.LogError("PeCacheService.loadConfig Error");
                    BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(PeInitType.Azure, true, true));
                    handler.onComplete(false, null);
                    return;
                }

                String jsonContent = result.get("Value").getAsString();
                if (!jsonContent.equals("304")) {
                    // add new json content to cache and read final json config
                    Logger.LogDebug("CacheSeriviceV2 value: " + jsonContent);
                    FilePersister.getInstance().persistString(jsonContent, "CACHE_CONFIG");
                    App.preferences.edit().putString(App.AzureConfigCacheCurrentHash, result.get("Hash").getAsString()).apply();
                    PEConfigReader.getInstance(true);
                }

                // post ConfigLoadedCompleteEvent so that the UI knows, we're finished with loading the azure settings
                BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(PeInitType.Azure, false, !jsonContent.equals("304")));
                // Success covers "304" as well; false comes only from a null result or an
                // exception.
                handler.onComplete(true, null);
            });
        }catch (Exception e) {
            e.printStackTrace();
            // inform UI that we have no azure settings
            BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(PeInitType.Azure, true, false));
            // Only this path passes the exception to the handler; the other failures pass null.
            handler.onComplete(false, e);
        }

    }
}
