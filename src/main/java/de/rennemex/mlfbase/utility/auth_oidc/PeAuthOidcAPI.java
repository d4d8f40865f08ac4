/*
 * Singleton wrapper that sends OIDC-related HTTP calls through RequestHelper. It offers a GET for
 * certificates, a GET for user info with the access token in a header or in the query, and a form
 * POST that ends a session. Each method logs an error and returns without a request when no
 * handler is given. Results arrive asynchronously through OkHttp callbacks. On success, the
 * still-open Response goes to the handler, which must close it. On failure, the handler gets null
 * plus the IOException or an exception carrying the HTTP code and message.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.ResultHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PeAuthOidcAPI {

    /**
     * Created on first use by getInstance; the private constructor keeps it the only instance.
     */
    private static PeAuthOidcAPI instance;

    private PeAuthOidcAPI() {
    }

    public static PeAuthOidcAPI getInstance() {
        if (instance == null) {
            instance = new PeAuthOidcAPI();
        }

        return instance;
    }

    public void getCertificate(String endpoint, ResultHandler<Response> completionHandler) {
        if (completionHandler == null) {
            Logger.LogError("getCertificate: completionHandler not set");
            return;
        }

        RequestHelper.getInstance().buildGetRequest(endpoint, null, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completionHandler.onComplete(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a status of 200–299.
                if (response.isSuccessful()) {
                    completionHandler.onComplete(response, null);
                } else {
                    // The failed response is closed here because the handler never receives it.
                    // Its code and message are still readable afterwards and give texts such as
                    // "404 Not Found".
                    response.close();
                    completionHandler.onComplete(null, new Exception(String.format("%d %s", response.code(), response.message())));
                }
            }
        });
    }

    public void getUserInfo(String endpoint, String accessToken, Map<String, String> params, boolean updateHeader, ResultHandler<Response> completionHandler) {
        if (completionHandler == null) {
            Logger.LogError("getUserInfo: completionHandler not set");
            return;
        }

        Map<String, String> headers = new Hashtable<>();
        // The caller's map is used directly, so when the token travels as a query parameter,
        // "access_token" is added to the caller's own map.
        Map<String, String> queryParams = params != null ? params : new HashMap<>();

        if (updateHeader) {
            // With updateHeader the token is sent as a Bearer header; otherwise it is sent as the
            // access_token query parameter.
            headers.put("Authorization", "Bearer " + accessToken);
        } else {
            queryParams.put("access_token", accessToken);
        }

        RequestHelper.getInstance().buildGetRequest(endpoint, headers, queryParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completionHandler.onComplete(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    completionHandler.onComplete(response, null);
                } else {
                    response.close();
                    completionHandler.onComplete(null, new Exception(String.format("%d %s", response.code(), response.message())));
                }
            }
        });
    }

    public void endSession(String endpoint, String accessToken, Map<String, String> params, boolean asQuery, ResultHandler<Response> completionHandler) {
        if (completionHandler == null) {
            Logger.LogError("endSession: completionHandler not set");
            return;
        }

        Map<String, String> headers = new Hashtable<>();
        // The Bearer header is sent whether the parameters go in the query or in the body.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", "Bearer " + accessToken);
        Map<String, String> postParams = new HashMap<>();

        if (!CollectionUtils.isEmpty(params)) {
            if (asQuery) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The first appended parameter starts with '?' and later ones with '&'. Only
                    // values are URL-encoded, e.g. "/logout" plus {a: "b c"} becomes
                    // "/logout?a=b+c". The order follows the caller's map iteration.
                    if (!endpoint.contains("?")) {
                        endpoint += String.format("?%s=%s", entry.getKey(), encode(entry.getValue()));
                    } else {
                        endpoint += String.format("&%s=%s", entry.getKey(), encode(entry.getValue()));
                    }
                }
            } else {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Values are URL-encoded here, before they are handed to the form-body
                    // builder.
                    postParams.put(entry.getKey(), encode(entry.getValue()));
                }
            }
        }

        // The request is always a POST; in query mode its form body is empty.
        RequestHelper.getInstance().buildFormBodyPostRequest(endpoint, headers, postParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completionHandler.onComplete(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    completionHandler.onComplete(response, null);
                } else {
                    response.close();
                    completionHandler.onComplete(null, new Exception(String.format("%d %s", response.code(), response.message())));
                }
            }
        });
    }

    /**
     * Returns the raw source if UTF-8 encoding throws.
     */
    private static String encode(String source) {
        try {
            return URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return source;
    }
}
