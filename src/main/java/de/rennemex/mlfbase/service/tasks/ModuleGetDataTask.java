package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

import okhttp3.Response;

/*
    This task fetches data from the backend and returns it
 */
public class ModuleGetDataTask {

    public String getData(String endpoint, String token) {
        final String url = endpoint;

        Logger.Log("Service: Executing ModuleGetDataTask.execute() with URL: " + url);
        // A null or 404 response is only logged; execution continues to the parse below.
        Response response = RequestHelper.getInstance().getResponseFromUrl(url, token);

        if (response == null || response.code() == 404) {
            Logger.LogError("Task failed.");
        }

        JsonObject object;
        try {
            // A null response throws here, and a body that is not a JSON object fails here; both
            // end in a null return.
            object = JsonParser.parseReader(response.body().charStream()).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }
}
