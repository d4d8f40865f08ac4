/*
 * Drives the PIN screen and the advanced settings under Robolectric, with AppRun.loadSampleConfig
 * run before each test. Helpers click the PIN keypad button by button, pop the next activity the
 * application started, and open the settings with the advanced flag to reach its fragment. The PIN
 * tests rely on the lock outliving a single PinActivity: the count of wrong entries and the
 * releaseLockTimestamp preference carry over to each new PIN screen. The settings tests call
 * preference listeners directly, then check the stored preferences and the database tables they
 * should change.
 */
package de.rennemex.mlfbase.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

/**
 * The PIN in front of the advanced settings, and the advanced settings' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void config() throws Exception {
        AppRun.loadSampleConfig();
    }

    /**
     * Presses one keypad button per character, finding each by the resource name "button" plus
     * that character, so "4711" clicks button4, button7, button1 and button1; the tests chain
     * several four-digit entries on one screen, so each group of four is expected to count as one
     * attempt.
     */
    private static void enter(PinActivity pin, String digits) {
        for (char d : digits.toCharArray()) {
            int id = pin.getResources().getIdentifier("button" + d, "id", pin.getPackageName());
            ((Button) pin.findViewById(id)).performClick();
        }
    }

    /**
     * Takes the next queued start intent from Robolectric's application shadow, which also removes
     * it from the queue, so each call sees only activities started since the previous call, and
     * null means none was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rightPinOpensAdvancedSettingsAndTheThirdWrongOneLocksForThePenalty() throws Exception {
        try (AppRun run = new AppRun()) {
            PinActivity pin = run.start(PinActivity.class, new Intent());
            enter(pin, "4711");
            Intent settings = nextStarted();
            assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
            // The false default of getBooleanExtra makes a missing advancedsettings extra fail
            // this check just like a false one.
            assertTrue(settings.getBooleanExtra("advancedsettings", false));

            // A fresh PIN screen takes three wrong four-digit entries in a row, and the third one
            // has to show the lock message.
            PinActivity wrong = run.start(PinActivity.class, new Intent());
            enter(wrong, "0000");
            enter(wrong, "1111");
            enter(wrong, "2222");
            TextView status = wrong.findViewById(R.id.statusMessage);
            assertEquals("Zu viele Versuche. Bitte warten Sie.", status.getText().toString());
            // While locked, even the right PIN must start nothing.
            enter(wrong, "4711");
            assertNull("locked", nextStarted());

            // the lock is kept: a new PIN screen is locked as well, until the penalty is over
            PinActivity again = run.start(PinActivity.class, new Intent());
            enter(again, "4711");
            assertNull(nextStarted());
            // The lock's end is read back from App.preferences and must lie more than four minutes
            // from now; an absent key reads as 0 and fails the check.
            long release = App.preferences.getLong("releaseLockTimestamp", 0);
            assertTrue(release > System.currentTimeMillis() + Duration.ofMinutes(4).toMillis());
            // the penalty is over
            App.preferences.edit().putLong("releaseLockTimestamp", System.currentTimeMillis() - 1).commit();
            PinActivity after = run.start(PinActivity.class, new Intent());
            enter(after, "4711");
            assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    /**
     * Two wrong entries, then finishing the screen and opening another, must not reset the count:
     * one more wrong entry on the new screen already locks, so the count is expected to be kept
     * beyond a single activity.
     */
    @Test
    public void wrongEntriesCountOnWhenThePinScreenIsClosedAndOpenedAgain() throws Exception {
        try (AppRun run = new AppRun()) {
            PinActivity first = run.start(PinActivity.class, new Intent());
            enter(first, "0000");
            enter(first, "1111");
            first.finish();
            PinActivity again = run.start(PinActivity.class, new Intent());
            enter(again, "2222");
            TextView status = again.findViewById(R.id.statusMessage);
            assertEquals("Zu viele Versuche. Bitte warten Sie.", status.getText().toString());
        }
    }

    /**
     * Searches only the screen's direct children; String.valueOf turns a null title into "null",
     * so it never matches, and when nothing matches the AssertionError fails the test and names
     * the title sought.
     */
    private static Preference byTitle(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            if (title.equals(String.valueOf(p.getTitle()))) {
                return p;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    /**
     * Opens SettingsActivity with advancedsettings true and takes the first fragment of its
     * fragment manager, which must be a SettingsFragment or the cast throws.
     */
    private static SettingsFragment advanced(AppRun run) {
        SettingsActivity activity = run.start(SettingsActivity.class, new Intent().putExtra("advancedsettings", true));
        return (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void kioskModeIsRefusedWhileLoggedIn() throws Exception {
        try (AppRun run = new AppRun()) {
            // With a chat user logged in, the kiosk preference's change listener has to refuse the
            // switch by returning false.
            ChatPrefs.getInstance().edit().logIn("K1", "token").apply();
            SettingsFragment fragment = advanced(run);
            Preference kiosk = byTitle(fragment.getPreferenceScreen(), "Kiosk-Modus");
            assertFalse(kiosk.callChangeListener(true));
            // callChangeListener only asks the listener and stores nothing itself, so whether the
            // key is written depends on the listener alone.
            assertFalse(App.preferences.getBoolean(App.KioskEnabledKey, false));

            // After logging out, the same switch must be accepted, and the listener must have
            // stored the key as true.
            ChatPrefs.getInstance().edit().logOut().apply();
            assertTrue(kiosk.callChangeListener(true));
            assertTrue(App.preferences.getBoolean(App.KioskEnabledKey, false));
        }
    }

    @Test
    public void clearingTheLocalCacheEmptiesArticleRowsAndImages() throws Exception {
        try (AppRun run = new AppRun()) {
            // One cache row and one image row are inserted, so both counts are at least one before
            // the clear.
            CacheModel row = new CacheModel();
            row.setFeatureName("Lexikon");
            row.setValue("{\"articles\":[]}");
            App.getInstance().getDaoSession().getCacheModelDao().insert(row);
            ImageModel image = new ImageModel();
            image.setURL("http://localhost:8770/images?id=x&width=1&height=1");
            image.setExpirationDate(0L);
            App.getInstance().getDaoSession().getImageModelDao().insert(image);

            SettingsFragment fragment = advanced(run);
            // the last button of the advanced settings clears the local cache
            Preference clear = null;
            // Each ButtonPreference found overwrites clear, so after the loop it holds the last
            // one on the screen; with none, clear stays null and the listener call below throws.
            for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
                if (fragment.getPreferenceScreen().getPreference(i) instanceof ButtonPreference) {
                    clear = fragment.getPreferenceScreen().getPreference(i);
                }
            }
            // The click listener is called directly instead of simulating a tap, and AppRun.idle
            // lets queued work run before the counts are read.
            clear.getOnPreferenceClickListener().onPreferenceClick(clear);
            AppRun.idle();

            assertEquals(0, App.getInstance().getDaoSession().getCacheModelDao().count());
            assertEquals(0, App.getInstance().getDaoSession().getImageModelDao().count());
        }
    }
}
