/*
 * Robolectric tests of the lexicon and the contacts screens on the sample data. The lexicon is
 * reached by tapping its dashboard tile and is checked for several behaviours: letter section
 * headers, sidebar jumps, search filtering, and keeping its cached terms when a reload gets an
 * HTTP 503. The contacts screen is started directly and is checked for its listing and for a chat
 * login that ends in the module named in the start intent. The section helper reads a row's letter
 * by building the row through the adapter, so it does not depend on which rows the list has laid
 * out.
 */
package de.rennemex.mlfbase.features.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * The lexicon and the contacts directory on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class LexiconAndContactsTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    /**
     * Returns the letter in the row's section header, or "" when that header is not VISIBLE, which
     * is how a row that continues the previous letter is drawn. It expects the header to be a
     * ViewGroup whose first child is the TextView.
     */
    private static String section(ListAdapter adapter, ListView list, int position) {
        View row = adapter.getView(position, null, list);
        View header = row.findViewById(R.id.section);
        return header.getVisibility() == View.VISIBLE ? ((TextView) ((android.view.ViewGroup) header).getChildAt(0)).getText().toString() : "";
    }

    @Test
    public void lexiconIsGroupedByLetterWithIndexAndSearch() throws Exception {
        AppRun.tapTile(app.dashboard, "Lexikon");
        LexiconActivity lexicon = app.run.follow(LexiconActivity.class, 5_000);
        ListView list = lexicon.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Five terms: two under A at rows 0 and 1, B starting at row 2 and C starting at row 4;
        // row 3 is not checked.
        assertEquals(5, adapter.getCount());
        assertEquals("A", section(adapter, list, 0));
        assertEquals("", section(adapter, list, 1));
        assertEquals("B", section(adapter, list, 2));
        assertEquals("C", section(adapter, list, 4));

        LexiconTableSidebar sidebar = lexicon.findViewById(R.id.sideBar);
        // The sidebar must accept C, and after idling the list selection must land on row 4, the
        // row that carries the C header.
        assertTrue(sidebar.selectLetter('C'));
        AppRun.idle();
        assertEquals(4, list.getSelectedItemPosition());

        // The query narrows the adapter to the single term matching "Cr". Clearing the query
        // restores all five terms, so the filter does not stick.
        lexicon.onQueryTextChange("Cr");
        AppRun.idle();
        assertEquals(1, list.getAdapter().getCount());
        lexicon.onQueryTextChange("");
        AppRun.idle();
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void aTermWithoutANameGetsNoLetterAndTheNextTermKeepsItsOwn() throws Exception {
        // The change leaves one term with an empty name before the lexicon is opened.
        AppRun.changeCachedArticles("Begriff", "Bio", new JsonPrimitive(""));
        AppRun.tapTile(app.dashboard, "Lexikon");
        LexiconActivity lexicon = app.run.follow(LexiconActivity.class, 5_000);
        ListView list = lexicon.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            sections.add(section(adapter, list, i));
        }
        // The nameless term shows no letter header, yet the rows of B and C keep theirs, and the
        // sidebar can still jump to C.
        assertEquals(List.of("A", "", "", "B", "C"), sections);
        assertTrue(((LexiconTableSidebar) lexicon.findViewById(R.id.sideBar)).selectLetter('C'));
    }

    @Test
    public void aReloadThatTheServiceAnswersWithAnErrorKeepsTheTerms() throws Exception {
        // Frees the backend's port so the local HttpServer below can bind the same HTTP_PORT. That
        // server answers every path with a 503 and a JSON error body.
        app.backend.close();
        HttpServer failing = HttpServer.create(new InetSocketAddress(BackendStandIn.HTTP_PORT), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"unavailable\"}".getBytes(StandardCharsets.UTF_8);
            // The length passed here must equal the number of bytes written next, because a
            // positive length fixes the body size of the HttpServer response.
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // the terms come from the article service, as with the cache service switched off
            App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, false).commit();
            AppRun.tapTile(app.dashboard, "Lexikon");
            LexiconActivity lexicon = app.run.follow(LexiconActivity.class, 5_000);
            lexicon.onRefresh();
            // The NoDataFragment in R.id.wrapper marks that the failed reload has been handled.
            // Waiting up to 10 s for it makes the cache check below run after the reload.
            AppRun.waitFor(() -> lexicon.getSupportFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment, 10_000);
            // The cached "Lexicon" entry of the "Lexikon" feature must still contain the term
            // "Bio" after the 503, so a failed reload must not overwrite the stored terms.
            String terms = CacheUtil.findCacheModel("Lexikon", "Lexicon").getValue();
            assertTrue(terms, terms.contains("Bio"));
        } finally {
            // Stops the server with no delay, and does so in finally, so the port is released even
            // when an assertion fails.
            failing.stop(0);
        }
    }

    @Test
    public void aContactWhoseNameTheServerLeftOutIsStillListed() throws Exception {
        // The change leaves one contact without a name; all three contacts must still be listed.
        AppRun.changeCachedArticles("Name", "Anna Berger", JsonNull.INSTANCE);
        ContactsActivity contacts = app.run.start(ContactsActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Kontakte"));
        ListView list = contacts.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void choosingAContactAsMeLogsIntoChatAndOpensTheModuleAskedFor() throws Exception {
        ContactsActivity contacts = app.run.start(ContactsActivity.class, new Intent()
                .putExtra("IS_CHAT", true).putExtra("CALLER_FEATURENAME_AFTER_LOGIN", "Lexikon"));
        // Clears the dialogs recorded so far, so each getLatestAlertDialog below returns a dialog
        // this flow opened.
        ShadowAlertDialog.reset();
        ListView list = contacts.findViewById(R.id.list);
        list.getChildAt(0).performClick();
        ContactsDetailActivity detail = app.run.follow(ContactsDetailActivity.class, 5_000);
        assertEquals("Anna Berger", ((TextView) detail.findViewById(R.id.textMaintitle)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_chat_login);
        AppRun.idle();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("anna");
        // Confirming the password "anna" logs in as the first contact, whose chat user id must be
        // "K1".
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("K1", ChatPrefs.getInstance().getUser());

        // The second dialog appears after the login. Its positive button starts the module
        // requested as "Lexikon", so LexiconActivity is the next started activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(LexiconActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
