/*
 * Robolectric tests of the offers list, started as "Angebote". Each test reads the list through
 * the activity's OffersListAdapter, building every section header and row view into a FrameLayout
 * that is never shown. A header shows text1 and, when present, text2. The tests check the grouping
 * by week and department, which offers are left out, and that "+" on a row writes a single
 * shopping list entry.
 */
package de.rennemex.mlfbase.features.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.features.offers.adapter.OffersListAdapter;

/**
 * The current offers in their groups, and "+" onto the shopping list.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Test
    public void offersShowUnderTheirOwnGroupsAndPlusAddsOneToTheShoppingList() throws Exception {
        OffersActivity offers = app.run.start(OffersActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Angebote"));
        OffersListAdapter adapter = offers.adapter;
        // Serves only as the parent for inflating header and row views; it is never attached to
        // the activity.
        FrameLayout parent = new FrameLayout(offers);
        List<String> shown = new ArrayList<>();
        // Builds one line per section in the form "text1 / text2: row row", and drops " / text2"
        // when the header has no text2 view. The expected lines show that only the first subgroup
        // of each week carries the week in its header.
        for (int section = 0; section < adapter.numberOfSections(); section++) {
            View header = adapter.getSectionHeaderView(section, null, parent);
            TextView second = header.findViewById(android.R.id.text2);
            StringBuilder line = new StringBuilder(((TextView) header.findViewById(android.R.id.text1)).getText());
            if (second != null) {
                line.append(" / ").append(second.getText());
            }
            line.append(":");
            for (int row = 0; row < adapter.numberOfRows(section); row++) {
                line.append(" ").append(((TextView) adapter.getRowView(section, row, null, parent).findViewById(R.id.textItem1)).getText());
            }
            shown.add(line.toString());
        }
        // the same subgroup names in both weeks; the expired cherries are left out
        assertEquals(List.of("Woche 1 / Getränke: Apfelsaft", "Obst: Äpfel Elstar", "Woche 2 / Getränke: Mineralwasser", "Obst: Birnen"), shown);

        View apfelsaft = adapter.getRowView(0, 0, null, parent);
        // The same row view is tapped twice.
        apfelsaft.findViewById(R.id.plusbox).performClick();
        apfelsaft.findViewById(R.id.plusbox).performClick();
        List<ShoppingListV2Model> list = App.getInstance().getDaoSession().getShoppingListV2ModelDao().loadAll();
        // Two taps on the same offer must still leave one shopping list entry, marked with the
        // origin "Offers" and not checked.
        assertEquals(1, list.size());
        assertEquals("Offers", list.get(0).getOrigin());
        assertFalse(list.get(0).getChecked());
    }

    @Test
    public void aGroupWhoseFirstOffersHaveNoDepartmentShowsItsWeekOverAnEmptyLine() throws Exception {
        // The change empties the department of the first week's first offers. The first header
        // must still show the week in text1, now over an empty text2.
        AppRun.changeCachedArticles("Abteilung", "Getränke", new JsonPrimitive(""));
        OffersActivity offers = app.run.start(OffersActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Angebote"));
        View header = offers.adapter.getSectionHeaderView(0, null, new FrameLayout(offers));
        assertEquals("Woche 1", ((TextView) header.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("", ((TextView) header.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void anOfferWithoutAnEndDateIsLeftOutAndTheOthersShow() throws Exception {
        // The change removes the end date from one offer. Summing the rows over all sections must
        // still give 4.
        AppRun.changeCachedArticles("GueltigBis", "01.01.2021", JsonNull.INSTANCE);
        OffersListAdapter adapter = app.run.start(OffersActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Angebote")).adapter;
        int rows = 0;
        for (int section = 0; section < adapter.numberOfSections(); section++) {
            rows += adapter.numberOfRows(section);
        }
        assertEquals(4, rows);
    }
}
