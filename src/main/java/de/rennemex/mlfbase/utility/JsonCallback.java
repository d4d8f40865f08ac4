package de.rennemex.mlfbase.utility;

import com.google.gson.JsonObject;

/**
 * Receives the JSON answer of a cache-service call; null when the call failed.
 */
public interface JsonCallback {
    void onCompleted(JsonObject result);
}
