/*
 * Tracks a Scan&Go session in the private "ScanGoPrefs" file: the branch code of the market the
 * user is logged into, the last active time, and whether payment is complete. Reads go straight to
 * SharedPreferences. Writes go through one shared chained Editor and are saved only by apply.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

public class ScanGoPrefs {

    private static ScanGoPrefs sInstance;

    /**
     * Returns a singleton instance for this preferences
     *
     */
    public static synchronized ScanGoPrefs getInstance() {
        if (sInstance == null) {
            final Context appContext = App.getInstance().getApplicationContext();
            sInstance = new ScanGoPrefs(appContext.getSharedPreferences("ScanGoPrefs", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private final SharedPreferences pref;
    private final ScanGoPrefs.Editor prefsEditor;

    private static final String SCANGO_BRANCH_CODE = "pref_SCANGO_code";
    private static final String SCANGO_MODIFIED_DATE = "pref_SCANGO_modified_date";
    private static final String SCANGO_PAYMENT_COMPLETE = "pref_SCANGO_payment_complete";


    private ScanGoPrefs(final SharedPreferences pref) {
        this.pref = pref;
        this.prefsEditor = new ScanGoPrefs.Editor();
    }

    /**
     * Logged in means a non-empty branch code is stored; logOut writes "", which makes this false
     * again.
     */
    public boolean isLogged(){
        return !getMarket().equals("");
    }

    public boolean isPaymentCompleted(){
        return pref.getBoolean(SCANGO_PAYMENT_COMPLETE, false);
    }

    public String getMarket() {
        return pref.getString(SCANGO_BRANCH_CODE, "");
    }

    /**
     * Returns 0 when no active time has been stored.
     */
    public long getLastActive() {
        return pref.getLong(SCANGO_MODIFIED_DATE, 0);
    }

    public ScanGoPrefs.Editor edit() {
        return prefsEditor;
    }



    public class Editor {
        private final SharedPreferences.Editor mEditor;


        private Editor() {
            mEditor = pref.edit();
        }

        public ScanGoPrefs.Editor logIn(String branchCode) {
            mEditor.putString(SCANGO_BRANCH_CODE, branchCode);
            return this;
        }

        /**
         * Order matters within one chain, since the later put wins.
         * setPaymentCompleted().setLastActive(t) leaves payment false, while
         * setLastActive(t).setPaymentCompleted() leaves it true.
         */
        public ScanGoPrefs.Editor setLastActive(long modifiedDate) {
            mEditor.putLong(SCANGO_MODIFIED_DATE, modifiedDate);
            mEditor.putBoolean(SCANGO_PAYMENT_COMPLETE, false); // a new active time resets the payment state
            return this;
        }

        public ScanGoPrefs.Editor setPaymentCompleted() {
            mEditor.putBoolean(SCANGO_PAYMENT_COMPLETE, true);
            return this;
        }

        public ScanGoPrefs.Editor logOut() {
            mEditor.putString(SCANGO_BRANCH_CODE, "");
            return this;
        }

        public void apply() {
            mEditor.apply();
        }



    }
}
