package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

import okhttp3.Response;
import okhttp3.ResponseBody;

/*
    This task fetches data from the backend and returns it
 */
public class ModuleGetDataTask {

    public String getData(String endpoint, String token) {
        final String url = endpoint;

        Logger.Log("Service: Executing ModuleGetDataTask.execute() with URL: " + url);
        // A null response or an error status ends in a null return, so the error's body is not
        // taken for data.
        Response response = RequestHelper.getInstance().getResponseFromUrl(url, token);

        if (response == null || !response.isSuccessful()) {
            Logger.LogError("Task failed.");
            if (response != null) {
                response.close();
            }
            return null;
        }

        JsonObject object;
        try (ResponseBody body = response.body()) {
            // A body that is not a JSON object fails here and ends in a null return.
            object = JsonParser.parseReader(body.charStream()).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }
}
