/*
 * Sends HTTP requests to the cache service through static methods that each report once through a
 * JsonCallback. Every method first only logs and returns if the callback is null. It then calls
 * the callback with null at once when a required argument is empty. Otherwise it builds the URL
 * from a base URL, an endpoint path and the service key and hands it to RequestHelper with an
 * OkHttp Callback. The query methods (image check, articles, config) parse the body into a
 * JsonObject, while the update methods only close the response, so a null result means failure or,
 * for updates, plain completion.
 */
package de.rennemex.mlfbase.service;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.JsonCallback;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PeCacheServiceHelper;
import de.rennemex.mlfbase.utility.PeCacheServiceSettings;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Requests to the PE cache service.
 */
public class PeCacheService {


    /**
     * Asks the cache service whether new images need to be loaded.
     * @param appName Pe app name.
     * @param body    request body sent to the service.
     * @param completion   result of the check, or null on error.
     */
    public static void checkForImageUpdates(final String appName, final JsonObject body, final JsonCallback completion) {


        // Without a callback there is nowhere to deliver a result, so no request is sent.
        if (completion == null) {
            Logger.LogError("checkForImageUpdates: PeCacheServiceCompletion not set");
            return;
        }

        if (TextUtils.isEmpty(appName)) {
            // Invalid input is answered synchronously on the caller's thread, before any network
            // activity, whereas normal results arrive in the OkHttp callback.
            completion.onCompleted(null);
            return;
        }

        AppConfig appConfig = new AppConfig();
        String pecacheservicekey = appConfig.getCacheServiceKey();
        String peserviceurl = appConfig.getCacheServiceUrl();

        // App name and key go into the query string, while body is sent as the POST payload. No
        // slash is inserted after the base URL, so the base must supply it. Example: appName Demo
        // gives <base>api/images:checkforupdates?AppName=Demo&code=<key>.
        String url = peserviceurl +
                "api/images:checkforupdates?" +
                "AppName=" + appName + "&" +
                "code=" + pecacheservicekey;

        RequestHelper.getInstance().buildPostRequest(url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure before any response yields null, the same value a parse failure gives.
                completion.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The HTTP status is not checked. Any body that parses to a JSON object is
                    // passed on. A missing body, invalid JSON or a non-object value such as an
                    // array throws and becomes null below.
                    String objectStr = response.body().string();
                    JsonObject result = JsonParser.parseString(objectStr).getAsJsonObject();
                    completion.onCompleted(result);
                }
                catch (Exception e) {
                    completion.onCompleted(null);
                }
            }
        } );
    }


    /**
     * Loads articles from the cache service.
     * @param appName Pe app name.
     * @param dirName query sent to the service.
     * @param oldDates    hash sent to the service.
     * @param completion   the loaded articles, or null on error.
     */
    public static void loadArticles(final String appName, final String dirName, final String oldDates, final JsonCallback completion) {

        if (completion == null) {
            Logger.LogError("loadArticles: PeCacheServiceCompletion not set");
            return;
        }

        // All three values are required; besides rejecting the request, this keeps nulls out of
        // the Hashtable, which throws on null values.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(dirName) || TextUtils.isEmpty(oldDates)) {
            completion.onCompleted(null);
            return;
        }

        // Sent as POST parameters through RequestHelper rather than in the URL; only the key
        // travels in the query string.
        Map<String, String> params = new Hashtable<>();
        params.put("AppName", appName);
        params.put("Query", dirName);
        params.put("Hash", oldDates);

        AppConfig appConfig = new AppConfig();
        String pecacheservicekey = appConfig.getCacheServiceKey();
        String peserviceurl = appConfig.getCacheServiceUrl();

        String url = peserviceurl + "api/articles?code=" + pecacheservicekey;

        RequestHelper.getInstance().buildPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String objectStr = response.body().string();
                    JsonObject result = JsonParser.parseString(objectStr).getAsJsonObject();
                    completion.onCompleted(result);
                }
                catch (Exception e) {
                    completion.onCompleted(null);
                }
            }
        } );
    }


    /**
     * Loads the configuration for the given app version from Azure cache.
     * @param appName Pe app name.
     * @param appVersion  The app version that is loading the config.
     * @param hash  hash sent to the service, "NotSet" if null.
     * @param completion   the loaded config, or null on error.
     */
    public static void loadConfig(final String appName, final String appVersion, final String hash, final JsonCallback completion) {

        if (completion == null) {
            Logger.LogError("loadConfig: PeCacheServiceCompletion not set");
            return;
        }

        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(appVersion)) {
            completion.onCompleted(null);
            return;
        }

        // Unlike the other methods, URL and key come from PeCacheServiceHelper's settings rather
        // than a new AppConfig.
        PeCacheServiceSettings settings = PeCacheServiceHelper.getCacheServiceConfigSettings();
        String peserviceurl = settings.url;
        String pecacheservicekey = settings.key;

        String template = "api/config?AppName=#appName#&AppVersion=#appVersion#&Os=#osVesion#&Hash=#hash#&code=#code#" ;
        // The replace chain binds to the template before concatenation, so placeholders are
        // substituted only in the path part. Example: appName Demo, appVersion 2.1 and hash null
        // give <base>api/config?AppName=Demo&AppVersion=2.1&Os=Android&Hash=NotSet&code=<key>.
        String url = peserviceurl + template
                .replace("#appName#", appName)
                .replace("#appVersion#", appVersion)
                .replace("#osVesion#", "Android")
                .replace("#hash#", hash != null ? hash : "NotSet")
                .replace("#code#", pecacheservicekey);

        RequestHelper.getInstance().buildGetRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String objectStr = response.body().string();
                    JsonObject result = JsonParser.parseString(objectStr).getAsJsonObject();
                    completion.onCompleted(result);
                }
                catch (Exception e) {
                    completion.onCompleted(null);
                }
            }
        } );
    }


    /**
     * Asks the service to refresh the config for appName by a POST with AppName as the only
     * parameter. Completion always receives null, so callers learn only that the call finished,
     * not whether it succeeded.
     */
    public static void updateConfig(final String appName, final JsonCallback completion) {

        if (completion == null) {
            Logger.LogError("updateConfig: PeCacheServiceCompletion not set");
            return;
        }

        if (TextUtils.isEmpty(appName)) {
            completion.onCompleted(null);
            return;
        }

        Map<String, String> params = new Hashtable<>();
        params.put("AppName", appName);

        AppConfig appConfig = new AppConfig();
        String pecacheservicekey = appConfig.getCacheServiceKey();
        String peserviceurl = appConfig.getCacheServiceUrl();

        String url = peserviceurl + "api/configs:update?code=" + pecacheservicekey;

        RequestHelper.getInstance().buildPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so the response is closed here to release its resources
                // before completing.
                response.close();
                completion.onCompleted(null);
            }
        } );
    }


    /**
     * Same pattern as updateConfig against the articles update endpoint; the null result carries
     * no success information.
     */
    public static void updateArticles(final String appName, final JsonCallback completion) {

        if (completion == null) {
            Logger.LogError("updateArticles: PeCacheServiceCompletion not set");
            return;
        }

        if (TextUtils.isEmpty(appName)) {
            completion.onCompleted(null);
            return;
        }

        Map<String, String> params = new Hashtable<>();
        params.put("AppName", appName);

        AppConfig appConfig = new AppConfig();
        String pecacheservicekey = appConfig.getCacheServiceKey();
        String peserviceurl = appConfig.getCacheServiceUrl();

        String url = peserviceurl + "api/articles:update?code=" + pecacheservicekey;

        RequestHelper.getInstance().buildPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                completion.onCompleted(null);
            }
        } );
    }


    /**
     * Same pattern against the images update endpoint: a POST with AppName only, and a null
     * callback on failure and on response alike.
     */
    public static void updateImages(final String appName, final JsonCallback completion) {

        if (completion == null) {
            Logger.LogError("updateImages: PeCacheServiceCompletion not set");
            return;
        }

        if (TextUtils.isEmpty(appName)) {
            completion.onCompleted(null);
            return;
        }

        Map<String, String> params = new Hashtable<>();
        params.put("AppName", appName);

        AppConfig appConfig = new AppConfig();
        String pecacheservicekey = appConfig.getCacheServiceKey();
        String peserviceurl = appConfig.getCacheServiceUrl();

        String url = peserviceurl + "api/images:update?code=" + pecacheservicekey;

        RequestHelper.getInstance().buildPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                completion.onCompleted(null);
            }
        } );
    }

}
