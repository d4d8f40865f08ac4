package de.rennemex.mlfbase.features.groupedtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.standin.BackendStandIn;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;

/**
 * The grouped app table: each row opens its link, a PDF inside the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupedTableAppTest {
    private BackendStandIn backend;
    private AppRun run;

    @Before
    public void startToDashboard() throws Exception {
        backend = BackendStandIn.startDefault();
        run = new AppRun();
        run.launchToDashboard();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        run.close();
        backend.close();
    }

    @Test
    public void rowsOpenTheirLinksAndAnArticleNumberOpensItsLinkDirectly() throws Exception {
        GroupedTableAppActivity apps = run.start(GroupedTableAppActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Apps"));
        ListView list = apps.findViewById(R.id.activity_groupedtabledetails_listview);
        assertEquals(2, list.getAdapter().getCount());

        list.getChildAt(0).performClick();
        Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://localhost:8770/web/prospekt.pdf", pdf.getStringExtra("URL"));

        list.getChildAt(1).performClick();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("market://details?id=de.example.kundenapp", app.getDataString());

        GroupedTableAppActivity direct = run.start(GroupedTableAppActivity.class, new Intent()
                .putExtra("CALLER_FEATURENAME", "Apps").putExtra("ARTICLENUMBER", "A2"));
        assertEquals("market://details?id=de.example.kundenapp", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(direct.isFinishing());
    }
}
