/*
 * Keeps the chat session in its own preferences file behind a singleton created on first use.
 * Getters read the preferences directly, with "" or 0 as defaults. Every change is held in the one
 * shared Editor and stored only by apply(). Login is judged by the user alone, so a stored token
 * without a user still counts as logged out.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;

/**
 * The chat login: the user and token, the id of the last message fetched and the time of the
 * last change.
 */
public class ChatPrefs {

    private static final String CHAT_USER = "pref_chat_user";
    private static final String CHAT_TOKEN = "pref_chat_token";
    private static final String CHAT_MESSAGE_ID = "pref_chat_message_id";
    private static final String CHAT_MODIFIED_DATE = "pref_chat_modified_date";

    private static ChatPrefs sInstance;

    /**
     * Returns a singleton instance for this preferences
     */
    public static synchronized ChatPrefs getInstance() {
        if (sInstance == null) {
            final Context appContext = App.getInstance().getApplicationContext();
            sInstance = new ChatPrefs(appContext.getSharedPreferences("ChatPrefs", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private final SharedPreferences pref;
    private final ChatPrefs.Editor prefsEditor;

    private ChatPrefs(final SharedPreferences pref) {
        this.pref = pref;
        this.prefsEditor = new ChatPrefs.Editor();
    }

    public boolean isLogged() {
        // Both the "" default and an explicitly stored empty user count as not logged in.
        return !TextUtils.isEmpty(getUser());
    }

    public String getUser() {
        return pref.getString(CHAT_USER, "");
    }

    public String getToken() {
        return pref.getString(CHAT_TOKEN, "");
    }

    public int getMessageId() {
        // Returns 0 until a message id has been set and applied.
        return pref.getInt(CHAT_MESSAGE_ID, 0);
    }

    public long getModifiedDate() {
        return pref.getLong(CHAT_MODIFIED_DATE, 0L);
    }

    public ChatPrefs.Editor edit() {
        return prefsEditor;
    }

    /**
     * Shared by every edit() caller, as in the other preference classes.
     */
    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor() {
            mEditor = pref.edit();
        }

        public ChatPrefs.Editor logIn(String user, String token) {
            mEditor.putString(CHAT_USER, user);
            mEditor.putString(CHAT_TOKEN, token);
            return this;
        }

        /**
         * Only the user and token are removed; the message id and modified date stay stored until
         * they are set again.
         */
        public ChatPrefs.Editor logOut() {
            mEditor.remove(CHAT_USER);
            mEditor.remove(CHAT_TOKEN);
            return this;
        }

        public ChatPrefs.Editor setMessageId(int messageId) {
            mEditor.putInt(CHAT_MESSAGE_ID, messageId);
            return this;
        }

        public ChatPrefs.Editor setModifiedDate(long modifiedDate) {
            mEditor.putLong(CHAT_MODIFIED_DATE, modifiedDate);
            return this;
        }

        /**
         * apply() writes in the background, but the getters already see the new values once it
         * returns.
         */
        public void apply() {
            mEditor.apply();
        }
    }
}
