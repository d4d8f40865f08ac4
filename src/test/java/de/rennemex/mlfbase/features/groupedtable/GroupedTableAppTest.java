/*
 * Robolectric test of the grouped app table, started as feature "Apps". The test clicks list rows
 * and reads the intents they start from the application shadow's queue of started activities. One
 * row opens a PDF link in WebAppActivity and the other opens an ACTION_VIEW store link. Starting
 * the activity with an ARTICLENUMBER extra fires that row's link at once and finishes the table.
 */
package de.rennemex.mlfbase.features.groupedtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;

/**
 * The grouped app table: each row opens its link, a PDF inside the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupedTableAppTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Before
    public void startToDashboard() throws Exception {
        // Empties the queue of started activities before each test. Each getNextStartedActivity
        // call below then returns, in order, an intent this test caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void rowsOpenTheirLinksAndAnArticleNumberOpensItsLinkDirectly() throws Exception {
        GroupedTableAppActivity apps = app.run.start(GroupedTableAppActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Apps"));
        ListView list = apps.findViewById(R.id.activity_groupedtabledetails_listview);
        assertEquals(2, list.getAdapter().getCount());

        list.getChildAt(0).performClick();
        // Row 0 carries a PDF link, which stays inside the app: WebAppActivity receives the full
        // address in its URL extra.
        Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://localhost:8770/web/prospekt.pdf", pdf.getStringExtra("URL"));

        list.getChildAt(1).performClick();
        // Row 1 is not opened inside the app; it is handed out as an ACTION_VIEW intent with the
        // market URI as its data.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.example.kundenapp", store.getDataString());

        // With ARTICLENUMBER "A2", the activity does not wait for a tap. It starts the store link
        // of the matching row itself and finishes, as the next two assertions check.
        GroupedTableAppActivity direct = app.run.start(GroupedTableAppActivity.class, new Intent()
                .putExtra("CALLER_FEATURENAME", "Apps").putExtra("ARTICLENUMBER", "A2"));
        assertEquals("market://details?id=de.example.kundenapp", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(direct.isFinishing());
    }
}
