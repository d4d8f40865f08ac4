/*
 * Keeps the agenda's selected date as a long in its own private SharedPreferences file. The date
 * is read directly and written through a chained Editor that only saves on apply.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

public class AgendaPrefs {

    private static AgendaPrefs sInstance;

    /**
     * Returns a singleton instance for this preferences
     *
     */
    public static synchronized AgendaPrefs getInstance() {
        if (sInstance == null) {
            final Context appContext = App.getInstance().getApplicationContext();
            sInstance = new AgendaPrefs(appContext.getSharedPreferences("AgendaVanillaPrefs", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private final SharedPreferences pref;
    private final Editor prefsEditor;


    private static final String AGENDA_SELECTED_DATE = "AGENDA_SELECTED_DATE";


    private AgendaPrefs(final SharedPreferences pref) {
        this.pref = pref;
        this.prefsEditor = new Editor();
    }

    /**
     * Returns 0 when no date has been stored yet.
     */
    public long getSelectedDate() {
        return pref.getLong(AGENDA_SELECTED_DATE, 0);
    }

    /**
     * Returns the same Editor every time, created once in the constructor. Changes made but not
     * yet applied stay pending and are written by the next apply from any caller.
     */
    public Editor edit() {
        return prefsEditor;
    }


    public class Editor {
        private final SharedPreferences.Editor mEditor;


        private Editor() {
            mEditor = pref.edit();
        }

        public Editor setSelectedDate(long selectedDate) {
            mEditor.putLong(AGENDA_SELECTED_DATE, selectedDate);
            return this;
        }

        public void apply() {
            mEditor.apply();
        }



    }
}
