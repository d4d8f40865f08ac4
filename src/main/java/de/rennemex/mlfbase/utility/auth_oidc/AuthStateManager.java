/*
 * Stores one AppAuth AuthState as a JSON string under a single preferences key, through one shared
 * instance created on first use. getCurrent builds a new AuthState from that string on every call,
 * so a change to the returned object lasts only if it is passed to replace.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;

import org.json.JSONException;

import de.rennemex.mlfbase.utility.Logger;

/**
 * Keeps the OIDC auth state across restarts, as JSON in its own preferences file.
 */
class AuthStateManager {
    private static final String STATE = "state";

    private static AuthStateManager instance;

    private final SharedPreferences prefs;

    private AuthStateManager(Context context) {
        prefs = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE);
    }

    static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the shared instance does not hold on to the
            // Activity or Service that was passed in.
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored state, or an empty one.
     */
    AuthState getCurrent() {
        String json = prefs.getString(STATE, null);
        if (json != null) {
            try {
                return AuthState.jsonDeserialize(json);
            } catch (JSONException e) {
                // An unreadable string is logged and stays stored, and callers get an empty state
                // until replace writes over it.
                Logger.LogWarning("AuthStateManager: stored state unreadable: " + e.getMessage());
            }
        }
        return new AuthState();
    }

    /**
     * Stores the state; null removes it.
     */
    void replace(AuthState state) {
        if (state == null) {
            prefs.edit().remove(STATE).apply();
        } else {
            prefs.edit().putString(STATE, state.jsonSerializeString()).apply();
        }
    }
}
