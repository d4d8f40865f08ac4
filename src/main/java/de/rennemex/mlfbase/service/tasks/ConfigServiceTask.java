package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

import okhttp3.Response;

/*
    This task loads the configuration from the config service that app start names and keeps it
 */
public class ConfigServiceTask {

    private final String configServiceUrl;

    public ConfigServiceTask(String configServiceUrl) {
        this.configServiceUrl = configServiceUrl;
    }

    /**
     * Returns true when a configuration (a JSON object) was loaded and persisted as CACHE_CONFIG;
     * false leaves the cached configuration as it is.
     */
    public boolean execute() {
        Logger.Log("ConfigServiceTask: Executing with URL: " + configServiceUrl);
        Response response = RequestHelper.getInstance().getResponseFromUrl(configServiceUrl);
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            Logger.LogError("ConfigServiceTask: Failed to get config from " + configServiceUrl);
            return false;
        }
        try {
            JsonObject config = JsonParser.parseReader(response.body().charStream()).getAsJsonObject();
            FilePersister.getInstance().persistString(config.toString(), "CACHE_CONFIG");
            return true;
        } catch (Exception e) {
            Logger.LogError("ConfigServiceTask: Config could not be read: " + e.getMessage());
            return false;
        } finally {
            response.close();
        }
    }
}
