/*
 * Holds one flag, whether only favourites are shown, in its own preferences file behind a
 * singleton created on first use. Reads go straight to the preferences and default to false.
 * Writes go through the Editor from edit() and are stored only by apply().
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

/**
 * Whether the agenda shows only the favourites.
 */
public class AgendaFavoritesState {

    private static final String SHOW_FAVORITES = "AGENDA_SHOW_FAVORITES";

    private static AgendaFavoritesState sInstance;

    /**
     * Returns a singleton instance for this preferences
     */
    public static synchronized AgendaFavoritesState getInstance() {
        if (sInstance == null) {
            final Context appContext = App.getInstance().getApplicationContext();
            sInstance = new AgendaFavoritesState(appContext.getSharedPreferences("AgendaFavoritesState", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private final SharedPreferences pref;
    private final Editor prefsEditor;

    private AgendaFavoritesState(final SharedPreferences pref) {
        this.pref = pref;
        // One SharedPreferences.Editor is made here and reused for every edit() call. A change
        // that one caller set but did not apply is therefore written by the next apply() from any
        // caller.
        this.prefsEditor = new Editor();
    }

    public boolean shouldShowFavorites() {
        return pref.getBoolean(SHOW_FAVORITES, false);
    }

    public Editor edit() {
        return prefsEditor;
    }

    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor() {
            mEditor = pref.edit();
        }

        public Editor setShowFavorites(boolean showFavorites) {
            mEditor.putBoolean(SHOW_FAVORITES, showFavorites);
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
