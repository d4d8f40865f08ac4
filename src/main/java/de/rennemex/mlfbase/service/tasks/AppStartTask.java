/*
 * Fetches an app-start JSON document and returns its result.ConfigService string, keeping the last
 * document in a file cache. The URL is built from placeholder tokens filled with the key, phone
 * id, version and OS version held by App. A failed primary request is retried once on the
 * secondary URL, and after that the cached document is used. On success, result.Modified decides
 * whether CACHE_APPSTART is rewritten, and CACHE_APPSTART_LAST_WRITE gets the current time in
 * milliseconds.
 */
package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

import okhttp3.Response;

public class AppStartTask {

    /**
     * Returns ConfigService, an empty string when the fetched Modified matches the cache, or null
     * when both URLs and the cache fail. Parse errors on a successful body are not caught here.
     */
    public String execute (boolean usePrimaryUrl) {
        final String primaryUrl = "https://configservice.example/AppStart.ashx?AppName=APPNAME&PhoneId=PHONEID&Username=iPhone&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION";
        // A null App field makes String.replace throw before any request is sent; values go in
        // without URL encoding.
        final String primaryUrlEnriched = primaryUrl
                .replace("APPNAME",  App.getInstance().APIKey)
                .replace("PHONEID", App.getInstance().PhoneID)
                .replace("APPVERSION",  App.getInstance().Version)
                .replace("OSVERSION", App.getInstance().OsVersion);

        final String secondaryUrl = "https://configservice.example/AppStart.ashx?AppName=APPNAME&PhoneId=PHONEID&Username=iPhone&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION";
        final String secondaryUrlEnriched = secondaryUrl
                .replace("APPNAME",  App.getInstance().APIKey)
                .replace("PHONEID", App.getInstance().PhoneID)
                .replace("APPVERSION",  App.getInstance().Version)
                .replace("OSVERSION", App.getInstance().OsVersion);

        String url = (usePrimaryUrl) ? primaryUrlEnriched : secondaryUrlEnriched;
        Logger.Log("AppStartTask: Executing AppStartTask.execute() with URL: " + url);
        Response response = null;
        try {
            response = RequestHelper.getInstance().getResponseFromUrl(url);
        } catch (Exception e) { e.printStackTrace(); }

        // A missing response or a non-2xx status counts as failure; a successful response goes on
        // to parse the body as JSON.
        if (response==null || !response.isSuccessful()) {
            Logger.LogError("AppStartTask: Failed to get appstart from "+url);
            if (response != null) response.close();
            if (usePrimaryUrl) {
                Logger.Log("AppStartTask: Trying with secondary url.");
                // The call passes false and that branch never recurses, so at most two requests
                // are made.
                return execute(false);
            } else {
                Logger.LogError("AppStartTask: Task failed. Trying to read cached appstart.");
                String content = null;
                try {
                    // The cache is used whatever its age; a missing file or member lands in the
                    // catch and yields null.
                    content = FilePersister.getInstance().readString("CACHE_APPSTART");
                    return JsonParser.parseString(content).getAsJsonObject().get("result").getAsJsonObject().get("ConfigService").getAsString();
                } catch (Exception e) {
                    Logger.LogError("AppStartTask: Cache file CACHE_APPSTART not found or could not be read."+ e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        }

        JsonObject object;
        try {
            object = JsonParser.parseReader(response.body().charStream()).getAsJsonObject();
        } finally {
            response.close();
        }
        String content = null;
        try {
            // A failed read is only logged and leaves content null, so it is handled like a first
            // run.
            content = FilePersister.getInstance().readString("CACHE_APPSTART");
        } catch (Exception e) {
            Logger.LogError("AppStartTask: Cache file CACHE_APPSTART not found or could not be read.");
        }

        if (content == null) {
            try {
                FilePersister.getInstance().persistString(object.toString(), "CACHE_APPSTART");
                FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
                Logger.Log("AppStartTask: Saving new appstart with content: "+object.toString());
            } catch (Exception e) {
                Logger.LogError("AppStartTask: Persisting new config to filesystem failed. "+ e.getMessage());
                e.printStackTrace();
            }

            return object.get("result").getAsJsonObject().get("ConfigService").getAsString();
        }

        JsonObject cachedAppStart = JsonParser.parseString(content).getAsJsonObject();
        // Modified values are compared as plain strings, so any difference counts as a change.
        String cachedModified = cachedAppStart.get("result").getAsJsonObject().get("Modified").getAsString();
        String newModified = object.get("result").getAsJsonObject().get("Modified").getAsString();

        if (cachedModified.equals(newModified)) {
            Logger.Log("AppStartTask: Modified is same. Did nothing.");
            // Only the timestamp is refreshed; the cached document stays as it is.
            FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
            // The empty string tells the caller nothing changed, unlike null, which means total
            // failure.
            return "";
        } else {
            Logger.Log("AppStartTask: Modified is not the same.");
            try {
                FilePersister.getInstance().persistString(object.toString(), "CACHE_APPSTART");
                FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
            } catch (Exception e) {
                // The new value is still returned, while the cache keeps the older document for
                // the next comparison.
                Logger.LogError("AppStartTask: Persisting new appstart to filesystem failed. "+ e.getMessage());
            }

            return object.get("result").getAsJsonObject().get("ConfigService").getAsString();
        }
    }
}
