/*
 * Opens modules of the sample configuration from the dashboard that the AtDashboard rule launches,
 * and checks what each access check lets through: a password module, the e-mail banner and a sub
 * menu row behind a disclaimer. Modules open through AccessControlHelper as a tile would. Every
 * check reads started activities from the Robolectric application shadow, whose
 * getNextStartedActivity removes the intent it returns, so each assertion sees only what was
 * started since the one before. Dialogs are read as the latest alert dialog, which is why the
 * password test clears that record before it opens the module a second time.
 */
package de.rennemex.mlfbase.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.web.GroupedTableWebActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;

/**
 * Opening modules from the app.dashboard through the access checks, on the sample configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenModuleTest {
    /**
     * The rule brings the app to the dashboard before each test; its dashboard and run are what
     * the helpers and tests below work on.
     */
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    /** Opens a module as its tile or sub menu row does. */
    private void open(String module) {
        // Goes through the same access check as a tap, so a module that asks first shows a dialog
        // instead of starting an activity; AppRun.idle lets pending work run before the caller
        // looks.
        new AccessControlHelper().startActivityWithCheckedAccess(app.dashboard, module, null);
        AppRun.idle();
    }

    /**
     * Returns and removes the oldest intent started since the last call, or null when nothing was
     * started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void passwordModuleOpensAfterTheRightPasswordAndThenWithoutAsking() throws Exception {
        // Intern sits behind a password, so opening it shows a dialog with a text field rather
        // than starting the module.
        open("Intern");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // 0000 is refused and nothing starts; the question comes again and is read below as the
        // newest dialog.
        assertNull("a wrong password opens nothing", nextStarted());

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(again).getView()).setText("1234");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // 1234 is accepted and the module's web page starts.
        assertEquals(WebAppActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Clearing the dialog record makes the null check below prove that the second open showed
        // no new dialog.
        ShadowAlertDialog.reset();
        open("Intern");
        assertNull("no second question", ShadowAlertDialog.getLatestAlertDialog());
        // The accepted password is remembered, so the module starts directly.
        assertEquals(WebAppActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bannerOfTheEmailModuleOffersTheMailWithRecipientSubjectAndBody() throws Exception {
        // The banner with this title links the e-mail module; the mail goes to another app through
        // a chooser whose EXTRA_INTENT holds the actual send intent.
        AppRun.tapBanner(app.dashboard, "Fragen zur App?");
        Intent chooser = AppRun.nextIntent(started -> true, 5_000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@rennemex.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Frage zur App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is trimmed before the comparison, so whitespace around it does not matter.
        assertEquals("Hallo,\n\nich habe eine Frage:", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void subMenuListsItsModulesAndDisclaimerAnsweredNoOpensNothing() throws Exception {
        // Service is a sub menu tile; in the sample configuration its list has 16 rows.
        AppRun.tapTile(app.dashboard, "Service");
        SubMenuActivity subMenu = app.run.follow(SubMenuActivity.class, 5_000);
        ListView table = subMenu.findViewById(android.R.id.list);
        assertEquals(16, table.getAdapter().getCount());

        // Links asks first; "no" leaves the user in the sub menu
        table.getChildAt(1).performClick();
        AppRun.idle();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        disclaimer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        // The started queue is empty after the refusal.
        assertNull(nextStarted());

        // "yes" opens the grouped web table; a row opens its page
        table.getChildAt(1).performClick();
        AppRun.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GroupedTableWebActivity links = app.run.follow(GroupedTableWebActivity.class, 5_000);
        // The grouped table uses the app's own list id, not android.R.id.list as the sub menu
        // does.
        ListView rows = links.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        rows.getChildAt(0).performClick();
        // A row starts its page directly, so the intent is read from the started queue instead of
        // being followed.
        Intent page = nextStarted();
        assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());
        // The page address and title travel as the URL and TITLE extras; only the end of the
        // address is checked.
        assertTrue(page.getStringExtra("URL").endsWith("/web/directions.html"));
        assertEquals("Anfahrt", page.getStringExtra("TITLE"));
    }
}
