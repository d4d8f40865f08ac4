/*
 * Exercises the shopping list activity on an app the AtDashboard rule has already brought to the
 * dashboard, and checks both the on-screen rows and the ShoppingListV2Model table. Entries are
 * typed into the list's SearchView and confirmed through the editor action of its text field, and
 * rows are ticked by clicking their check icon. Scans go through the full intent round trip: the
 * list's scanner button starts ShoppingListScannerActivity, a ZXing-drawn EAN-13 bitmap is handed
 * to CameraFrames.deliver, and the scanner's result intent is passed back to the list.
 */
package de.rennemex.mlfbase.features.shopping_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import camera.standin.CameraFrames;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;

/**
 * The shopping list: typed entries, ticking off, and entries added by scanning.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Before
    public void startToDashboard() throws Exception {
        // The camera permission is granted up front, so the scanner finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private ShoppingListFragmentActivity openList() {
        // CALLER_FEATURENAME names the module the list belongs to, here Einkaufszettel.
        return app.run.start(ShoppingListFragmentActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Einkaufszettel"));
    }

    private static void type(ShoppingListFragmentActivity list, String text) {
        SearchView search = list.findViewById(R.id.searchbar);
        // setQuery with false only fills the field; the entry is confirmed by firing
        // IME_ACTION_DONE on the SearchView's inner text field, found through the framework id
        // android:id/search_src_text, and idle lets the resulting work finish.
        search.setQuery(text, false);
        EditText field = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idle();
    }

    private static ShoppingListV2ModelDao dao() {
        return App.getInstance().getDaoSession().getShoppingListV2ModelDao();
    }

    @Test
    public void typedEntriesAreListedAndTickedOnesMoveBelowTheCaptionKeepingTheNewest() throws Exception {
        ShoppingListFragmentActivity list = openList();
        for (String entry : new String[]{"Brot", "Milch", "Eier"}) {
            type(list, entry);
        }
        // Three typed entries must give three rows in the table.
        assertEquals(3, dao().count());
        ListView rows = list.findViewById(R.id.shoppinglist);
        for (String entry : new String[]{"Brot", "Milch", "Eier"}) {
            // Each row view is built fresh from the adapter for its position; rows without a
            // mainText view give null and are skipped, and the loop stops at the first match, so
            // each entry is clicked once.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                android.view.View row = rows.getAdapter().getView(i, null, rows);
                TextView text = row.findViewById(R.id.mainText);
                if (text != null && entry.equals(text.getText().toString())) {
                    row.findViewById(R.id.check_icon).performClick();
                    AppRun.idle();
                    break;
                }
            }
        }
        // at most two ticked entries (CheckedMaxCount): the first ticked, Brot, is gone
        List<ShoppingListV2Model> left = dao().loadAll();
        assertEquals(2, left.size());
        assertTrue(left.stream().allMatch(ShoppingListV2Model::getChecked));
        assertFalse(left.stream().anyMatch(e -> e.getItemName().equals("Brot")));
        // With every remaining entry ticked, position 0 of the adapter must be the caption row
        // reading Erledigt.
        TextView caption = rows.getAdapter().getView(0, null, rows).findViewById(R.id.caption);
        assertEquals("Erledigt", caption.getText().toString());
    }

    /**
     * ZXing fills a 400 by 160 matrix, and the bitmap is 40 pixels wider and taller and starts
     * white; each set cell is painted black, shifted by 20, so a 400-wide matrix lands in a
     * 440-wide bitmap with a 20-pixel white margin on every side.
     */
    private static Bitmap ean13(String digits) throws Exception {
        BitMatrix m = new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 400, 160);
        Bitmap b = Bitmap.createBitmap(m.getWidth() + 40, m.getHeight() + 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                if (m.get(x, y)) {
                    b.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        return b;
    }

    /** Taps the list's scanner, shows the code to the camera and hands the scanner's answer back. */
    private ShoppingListScannerActivity scan(ShoppingListFragmentActivity list, String ean) throws Exception {
        list.findViewById(R.id.scanner).performClick();
        // The start intent of the scanner button is taken from the queue and reused to start the
        // scanner, so the scanner gets exactly the extras the list sent.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShoppingListScannerActivity scanner = app.run.start(ShoppingListScannerActivity.class, request);
        CameraFrames.deliver(ean13(ean));
        // Waits up to ten seconds for either outcome: the scanner finishing after it accepts a
        // code, or an alert dialog for a code it rejects.
        AppRun.waitFor(() -> scanner.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        if (scanner.isFinishing()) {
            // Only a finishing scanner has a result; its result intent is given to the list as the
            // RESULT_OK answer to the original request, as onActivityResult would receive it.
            shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
            AppRun.idle();
        }
        return scanner;
    }

    @Test
    public void scannedEanAddsItsArticleAndASecondScanRaisesTheQuantity() throws Exception {
        ShoppingListFragmentActivity list = openList();
        scan(list, "4006381333931");
        ShoppingListV2Model entry = dao().loadAll().get(0);
        assertEquals("Apfelsaft", entry.getItemName());
        assertEquals("1", entry.getQuantity());
        scan(list, "4006381333931");
        assertEquals(1, dao().count());
        assertEquals("2", dao().loadAll().get(0).getQuantity());
    }

    @Test
    public void unknownEanShowsTheErrorAndAddsNothing() throws Exception {
        ShoppingListFragmentActivity list = openList();
        ShoppingListScannerActivity scanner = scan(list, "4003994155486");
        assertFalse(scanner.isFinishing());
        assertEquals("Zu diesem Strichcode gibt es keinen Artikel.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, dao().count());
    }
}
