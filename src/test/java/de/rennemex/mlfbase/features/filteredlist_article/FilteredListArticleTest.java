/*
 * Checks the filtered article list, the article detail and printing on the sample "Sortiment"
 * module, starting each screen directly with its intent extras. The list test combines a filter
 * dialog, whose choice is saved in shared preferences per module, with text search. The detail
 * tests check the shopping list database and the print jobs the backend receives. One test swaps
 * the backend's print engine file and restores its text in a finally block, so later tests see the
 * sample again.
 */
package de.rennemex.mlfbase.features.filteredlist_article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;

/**
 * The filtered article list, the article detail and printing, on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class FilteredListArticleTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    /**
     * Rows the list adapter holds after any filter and search.
     */
    private static int shown(FilteredListArticleActivity list) {
        return ((ListView) list.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void filterLeavesOutItsValueAndSearchNarrowsAndWidens() throws Exception {
        FilteredListArticleActivity list = app.run.start(FilteredListArticleActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Sortiment"));
        // All four sample articles show without a filter.
        assertEquals(4, shown(list));

        shadowOf(list).clickMenuItem(R.id.action_filter);
        AppRun.idle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks position 1 with ID 1 in the filter dialog's list.
        filter.getListView().performItemClick(filter.getListView(), 1, 1);  // Vegan
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The choice is saved in preferences named after the module; here the saved value is
        // "[2]".
        assertEquals("[2]", list.getSharedPreferences("FilteredListArticle_Sortiment", Context.MODE_PRIVATE).getString("selectedfilters", ""));
        // Two of the four articles remain.
        assertEquals("Apfelsaft and Hafermilch are vegan", 2, shown(list));

        shadowOf(list).clickMenuItem(R.id.action_filter);
        AppRun.idle();
        filter = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the same item again clears the filter, and all four show again.
        filter.getListView().performItemClick(filter.getListView(), 1, 1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(4, shown(list));

        // "Ho" leaves one article and the shorter "H" two, so a shorter query widens the list
        // instead of searching within the last result.
        list.onQueryTextChange("Ho");
        AppRun.idle();
        assertEquals(1, shown(list));
        list.onQueryTextChange("H");
        AppRun.idle();
        assertEquals("Hafermilch and Honig", 2, shown(list));
    }

    @Test
    public void detailAddsToTheShoppingListOnceAndPrintsItsFields() throws Exception {
        ArticleDetailActivity detail = app.run.start(ArticleDetailActivity.class, new Intent()
                .putExtra("CALLER_FEATURENAME", "Sortiment").putExtra("ARTICLEGUID", "s-2")
                .putExtra("CALLER_FEATURETYPE", "FilteredList_Article").putExtra("SHOPPINGLISTORIGIN", "FilteredList_Article"));
        // One click adds one entry with the article's name and the origin from SHOPPINGLISTORIGIN.
        shadowOf(detail).clickMenuItem(R.id.action_shoppinglist);
        assertEquals(1, App.getInstance().getDaoSession().getShoppingListV2ModelDao().count());
        ShoppingListV2Model entry = App.getInstance().getDaoSession().getShoppingListV2ModelDao().loadAll().get(0);
        assertEquals("Butter", entry.getItemName());
        assertEquals("FilteredList_Article", entry.getOrigin());

        shadowOf(detail).clickMenuItem(R.id.action_print);
        // Printing runs asynchronously; the test waits until the backend holds a job marked
        // executed.
        assertTrue(AppRun.waitFor(() -> !app.backend.getPrintJobs().isEmpty()
                && app.backend.getPrintJobs().values().iterator().next().get("Executed").getAsBoolean(), 10_000));
        JsonObject job = app.backend.getPrintJobs().values().iterator().next();
        // The job names its engine, template and fields; the price uses a decimal comma.
        assertEquals("engine-0001", job.get("Engine").getAsString());
        assertEquals("Preisschild", job.get("Template").getAsString());
        assertEquals("2,49", job.getAsJsonObject("Fields").get("Preis").getAsString());
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5_000));
        assertEquals("Der Druckauftrag wurde gesendet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unknownPrintEngineReportsTheConfiguredError() throws Exception {
        java.nio.file.Path engines = app.backend.getDataFolder().resolve("print/engines.json");
        String sample = java.nio.file.Files.readString(engines);
        // The engine file now maps only a printer named Regaldrucker, so the Etikettendrucker the
        // article prints to is not found.
        java.nio.file.Files.writeString(engines, "{\"FILIALE1\": {\"Regaldrucker\": \"engine-0002\"}}");
        try {
            ArticleDetailActivity detail = app.run.start(ArticleDetailActivity.class, new Intent()
                    .putExtra("CALLER_FEATURENAME", "Sortiment").putExtra("ARTICLEGUID", "s-2")
                    .putExtra("CALLER_FEATURETYPE", "FilteredList_Article").putExtra("SHOPPINGLISTORIGIN", "FilteredList_Article"));
            shadowOf(detail).clickMenuItem(R.id.action_print);
            assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
            assertEquals("Der Drucker Etikettendrucker wurde nicht gefunden.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Nothing reaches the backend's print jobs.
            assertTrue(app.backend.getPrintJobs().isEmpty());
        } finally {
            // Restores the sample engine file even when an assertion fails.
            java.nio.file.Files.writeString(engines, sample);
        }
    }
}
