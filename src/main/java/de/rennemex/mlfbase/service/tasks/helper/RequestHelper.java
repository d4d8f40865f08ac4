/*
 * Builds and sends HTTP requests through OkHttp, either blocking and returning the Response or
 * queued with results delivered to an OkHttp Callback. Each call builds a fresh OkHttpClient, so
 * requests share no connection pool or dispatcher; the token methods use 20-second timeouts, the
 * query-map GET 10 seconds, and createOKHttpClient 20 seconds to connect and 40 to read and write.
 * The GET and form-POST variants come in blocking and queued forms built on shared Call factories.
 * Failures are logged; blocking methods return null for the errors they catch, and queued methods
 * other than loadAsync then never invoke the callback.
 */
package de.rennemex.mlfbase.service.tasks.helper;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestHelper {

    /**
     * Public and static, so any code can read or replace the shared instance; getInstance creates
     * it on first use without locking.
     */
    public static RequestHelper instance;
    public static RequestHelper getInstance() {
        if (instance==null) { instance = new RequestHelper(); }
        return instance;
    }

    /**
     * A null token selects the bare GET branch below.
     */
    public Response getResponseFromUrl(String url) {
        return getResponseFromUrl(url, null);
    }

    /**
     * Blocks until headers arrive and returns null only on IOException, such as a timeout; a
     * malformed URL makes url() throw IllegalArgumentException to the caller. Any returned
     * Response, including error statuses, must be closed by the caller.
     */
    public Response getResponseFromUrl(String url, String token) {
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        Response response = null;
        try {
            Request.Builder req = null;
            // TextUtils.isEmpty treats null and "" alike, so both send a bare GET. A token is
            // placed unescaped in the Authorization header; token abc gives OAuth
            // oauth_consumer_key="abc".
            if (!TextUtils.isEmpty(token)) {
                req = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Accept", "application/json")
                        .addHeader("Accept-Charset", "utf-8")
                        .addHeader("Authorization", "OAuth oauth_consumer_key=\"" + token + "\"")
                        .url(url);
            } else {
                req = new Request.Builder().url(url);
            }
            Request request = req.build();
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            Logger.LogError("Loading of url in getResponseFromUrl failed (1): "+url);
        }

        return response;
    }

    /**
     * Same request as the blocking token method but queued; the callback runs on OkHttp's
     * dispatcher thread, not the caller's.
     */
    public void loadAsync(String url, String token, Callback cb){
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        try {
            Request.Builder req = null;
            if (!TextUtils.isEmpty(token)) {
                req = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Accept", "application/json")
                        .addHeader("Accept-Charset", "utf-8")
                        .addHeader("Authorization", "OAuth oauth_consumer_key=\"" + token + "\"")
                        .url(url);
            } else {
                req = new Request.Builder().url(url);
            }
            Request request = req.build();
            httpClient.newCall(request).enqueue(cb);
        } catch (Exception e) {
            Logger.LogError("Loading of url in loadAsync failed (2): "+url);
            // Build errors such as a bad URL reach the callback here, with a null Call, so
            // callbacks must accept a null call.
            cb.onFailure(null, new IOException(e.getMessage()));
        }
    }

    /**
     * Queued GET with 10-second timeouts that appends the map to the URL's query.
     */
    public void getResponseFromUrl(String url, Map<String, String> query, Callback cb){
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        try {
            // HttpUrl.parse returns null for an unparseable URL, so newBuilder throws and the
            // catch only logs, leaving cb uncalled.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            if (query != null) {
                // Parameters are appended, not replaced: url ?a=1 with {a: 2} gives ?a=1&a=2.
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    // addQueryParameter percent-encodes keys and values.
                    httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            Request request = new Request.Builder().url(httpBuilder.build()).build();
            httpClient.newCall(request).enqueue(cb);
        } catch (Exception e){
            Logger.LogError("Loading of url in getResponseFromUrl() failed (3): "+url);
        }
    }

    /**
     * Queued GET that sends Cache-Control: no-cache so cached copies must be revalidated.
     */
    public void buildGetRequest(String url, Callback cb) {
        final OkHttpClient httpClient =  createOKHttpClient();
        try {
            Request.Builder b = new Request.Builder();
            b.addHeader("Cache-Control", "no-cache");
            Request request = b.url(url).build();
            httpClient.newCall(request).enqueue(cb);
        } catch (Exception e){
            Logger.LogError("Loading of url in buildGetRequest() failed (3A): "+url);
        }
    }

    /**
     * A null json throws inside the try and is only logged at debug level, so the callback never
     * runs.
     */
    public void buildPostRequest(String url, JsonObject json, Callback cb) {
        final OkHttpClient httpClient = createOKHttpClient();
        try {
            Request.Builder b = new Request.Builder();
            b.addHeader("Cache-Control", "no-cache");
           RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            Request request = b.url(url)
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(cb);
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildPostRequest() failed (4): "+url);
        }
    }

    public void buildPostRequest(String url, Map<String, String> json, Callback cb) {
        final OkHttpClient httpClient = createOKHttpClient();
        try {
            Request.Builder b = new Request.Builder();
            b.addHeader("Cache-Control", "no-cache");
            // org.json copies each map entry into a JSON member, so {id: "5"} is sent as
            // {"id":"5"}.
            final JSONObject jsonObj = new JSONObject(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
            Request request = b.url(url)
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(cb);
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildPostRequest() failed (5): "+url);
        }
    }

    /**
     * Caller headers are added after Cache-Control; addHeader appends, so a Cache-Control entry in
     * the map becomes a second value rather than a replacement.
     */
    public void buildJsonBodyPostRequest(String url, Map<String, String> header, Map<String, String> json, Callback cb) {
        final OkHttpClient httpClient = createOKHttpClient();
        try {
            Request.Builder b = new Request.Builder();
            b.addHeader("Cache-Control", "no-cache");
            if (!CollectionUtils.isEmpty(header)) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    b.addHeader(entry.getKey(), entry.getValue());
                }
            }
            final JSONObject jsonObj = new JSONObject(json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
            Request request = b.url(url)
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(cb);
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildJsonPostRequest() failed (6): "+url);
        }
    }

    public void buildFormBodyPostRequest(String url, Map<String, String> header, Map<String, String> formParam, Callback cb) {
        try {
            buildCallForFormBodyPostRequest(url, header, formParam).enqueue(cb);
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildFormBodyPostRequest() failed (7): "+url);
        }
    }

    /**
     * Blocking form POST that returns null on any exception; a returned Response must be closed by
     * the caller.
     */
    public Response buildFormBodyPostRequest(String url, Map<String, String> header, Map<String, String> formParam){

        try {
            return buildCallForFormBodyPostRequest(url, header, formParam).execute();
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildFormBodyPostRequest() failed (8): "+url);
        }

        return null;
    }

    public void buildGetRequest(String url, Map<String, String> header, Map<String, String> queryParam, Callback cb) {

        try {
            buildCallForGetRequest(url, header, queryParam).enqueue(cb);
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildGetRequest() failed (9): "+url);
        }
    }

    /**
     * Blocking counterpart of the queued GET above, with the same null-on-exception rule.
     */
    public Response buildGetRequest(String url, Map<String, String> header, Map<String, String> queryParam) {

        try {
            return buildCallForGetRequest(url, header, queryParam).execute();
        } catch (Exception e){
            Logger.LogDebug("Loading of url in buildGetRequest() failed (10): "+url);
        }

        return null;
    }

    /**
     * When the query map is skipped, url() checks the raw string and throws
     * IllegalArgumentException if it is malformed, which the public wrappers catch.
     */
    private Call buildCallForGetRequest(String url, Map<String, String> header, Map<String, String> queryParam) {

        final OkHttpClient httpClient = createOKHttpClient();
        Request.Builder b = new Request.Builder();
        b.addHeader("Cache-Control", "no-cache");
        if (!CollectionUtils.isEmpty(header)) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                b.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (!CollectionUtils.isEmpty(queryParam)) {
            // For an unparseable URL HttpUrl.parse returns null and this line throws, also caught
            // by the wrappers.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> entry : queryParam.entrySet()) {
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            url = httpBuilder.build().toString();
        }


        Request request = b.url(url).build();
        return httpClient.newCall(request);
    }

    /**
     * Returns an unsent Call so callers choose execute or enqueue; when no form entries are added
     * the POST carries an empty form body.
     */
    public Call buildCallForFormBodyPostRequest(String url, Map<String, String> header, Map<String, String> formParam) {
        final OkHttpClient httpClient = createOKHttpClient();
        Request.Builder b = new Request.Builder();
        b.addHeader("Cache-Control", "no-cache");
        if (!CollectionUtils.isEmpty(header)) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                b.addHeader(entry.getKey(), entry.getValue());
            }
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (!CollectionUtils.isEmpty(formParam)) {
            for (Map.Entry<String, String> entry : formParam.entrySet()) {
                // addEncoded keeps keys and values as given, so they must already be form-encoded;
                // add would encode them.
                bodyBuilder.addEncoded(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = bodyBuilder.build();

        return httpClient.newCall(b.url(url).post(formBody).build());
    }

    /**
     * Every call gets its own client, pool and dispatcher, so queued requests from separate calls
     * are not limited together.
     */
    private OkHttpClient createOKHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .build();
    }


}
