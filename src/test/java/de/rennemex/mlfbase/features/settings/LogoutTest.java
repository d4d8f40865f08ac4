/*
 * Robolectric tests of the chat logout, once from the settings screen and once from the dashboard
 * tile "Abmelden". These tests do not use the shared rule. Each opens its own backend and AppRun
 * in try-with-resources, launches to the dashboard, and marks the chat as logged in through
 * ChatPrefs before logging out. Both tests check that the backend recorded the dismiss POST and
 * that ChatPrefs no longer reports a login.
 */
package de.rennemex.mlfbase.features.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

/**
 * Logging out of the chat from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void chatLogoutDismissesTheUserAtTheChatService() throws Exception {
        // Resources close in reverse order: the app run first, then the backend, even when an
        // assertion fails.
        try (BackendStandIn backend = BackendStandIn.startDefault(); AppRun run = new AppRun()) {
            run.launch();
            run.follow(DashboardActivity.class, 20_000);
            // The login must come before opening the settings, because the logout preference is
            // only asserted enabled once a user is logged in.
            ChatPrefs.getInstance().edit().logIn("K1", "token").apply();

            SettingsActivity settings = run.start(SettingsActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Settings"));
            SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().getFragments().get(0);
            Preference logout = fragment.findPreference("LOGOUT_BUTTON_KEY");
            assertTrue(logout.isEnabled());
            // Calls the preference's click listener directly instead of clicking its row, then
            // confirms the question dialog that the listener opens.
            logout.getOnPreferenceClickListener().onPreferenceClick(logout);
            AppRun.idle();
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits 1.5 s so the dismiss request reaches the backend before the test checks the
            // recorded requests.
            AppRun.settle(1500);

            assertTrue(backend.getRequests().contains("POST /chat/api/contacts/dismiss?code=local-chat-key"));
            assertFalse(ChatPrefs.getInstance().isLogged());
        }
    }

    @Test
    public void logoutTileLogsOutAndRefreshesTheDashboard() throws Exception {
        try (BackendStandIn backend = BackendStandIn.startDefault(); AppRun run = new AppRun()) {
            run.launch();
            DashboardActivity dashboard = run.follow(DashboardActivity.class, 20_000);
            ChatPrefs.getInstance().edit().logIn("K2", "token").apply();

            // The tile first asks for confirmation; its positive button triggers the same dismiss
            // request as the settings path.
            AppRun.tapTile(dashboard, "Abmelden");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle(1500);
            assertTrue(backend.getRequests().contains("POST /chat/api/contacts/dismiss?code=local-chat-key"));
            assertFalse(ChatPrefs.getInstance().isLogged());

            // the success message; its OK builds the tiles again
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the dashboard time to rebuild its tiles before checking that the dashboard
            // fragment is still added.
            AppRun.settle(500);
            assertTrue(de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment.getInstance().isAdded());
        }
    }
}
