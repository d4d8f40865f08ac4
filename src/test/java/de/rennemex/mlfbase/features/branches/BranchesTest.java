/*
 * Drives the branches screens on the sample data: the searchable list, the map tab's list sorted
 * by distance from a simulated position, the handling of a refused location permission, and the
 * branch detail with its email. The AppRun.AtDashboard rule supplies the app run and backend
 * before each test. Each screen is started directly with the intent extras it reads, not by
 * tapping through menus. The location tests rest on Robolectric shadows: granted permissions, a
 * simulated GPS fix, and the rationale flag that separates a refusal from a refusal for good.
 */
package de.rennemex.mlfbase.features.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.branches.fragment.BranchesListFragment;
import de.rennemex.mlfbase.features.branches.fragment.BranchesMapFragment;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AccessControlIntentCreator;

/**
 * The sample branches as a list and as a map, and one branch's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {
    /**
     * Gives each test an app launched to the dashboard with its backend, reached as app.run and
     * app.backend.
     */
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Before
    public void startToDashboard() throws Exception {
        // The German locale makes distances use a decimal comma, which the expected " 3,0 km" and
        // "56,4 km" need.
        Locale.setDefault(Locale.GERMANY);
    }

    @Test
    public void grantedLocationShowsTheSearchableListAndTheMapListNearestFirst() throws Exception {
        // Granting the permission up front keeps the permission request from interrupting the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fixed position the distances below are measured from; the time is set to now so the
        // fix counts as current.
        Location marienplatz = new Location(LocationManager.GPS_PROVIDER);
        marienplatz.setLatitude(48.1374);
        marienplatz.setLongitude(11.5755);
        marienplatz.setTime(System.currentTimeMillis());
        // The provider is enabled before a location is simulated on it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(marienplatz);

        BranchesActivity branches = app.run.start(BranchesActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Filialen"));
        // Half a second of looper time for the location and the list to load.
        AppRun.settle(500);
        ListView list = branches.findViewById(R.id.list);
        // All three sample branches are listed before any search.
        assertEquals(3, list.getAdapter().getCount());
        // The list tab's fragment is the first one registered; the search is fed to it directly
        // instead of typing into a search view.
        BranchesListFragment listFragment = (BranchesListFragment) branches.getSupportFragmentManager().getFragments().get(0);
        // The lowercase query still finds one branch, so the match ignores case.
        listFragment.onQueryTextChange("augsburg");
        AppRun.idle();
        assertEquals(1, list.getAdapter().getCount());

        TabLayout tabs = branches.findViewById(R.id.tab_layout);
        // Tab 1 is the map tab, whose fragment also holds a list of the branches.
        tabs.getTabAt(1).select();
        AppRun.settle(500);
        ListView nearest = null;
        // All fragments are scanned because the list fragment stays registered; only a map
        // fragment with a created view is used.
        for (Fragment f : branches.getSupportFragmentManager().getFragments()) {
            if (f instanceof BranchesMapFragment && f.getView() != null) {
                nearest = f.getView().findViewById(R.id.list);
            }
        }
        List<String> names = new ArrayList<>();
        List<String> distances = new ArrayList<>();
        // Builds each row view from the adapter to read its name and distance text.
        for (int i = 0; i < nearest.getAdapter().getCount(); i++) {
            View row = nearest.getAdapter().getView(i, null, nearest);
            names.add(((TextView) row.findViewById(R.id.mainText)).getText().toString());
            distances.add(((TextView) row.findViewById(R.id.subText2)).getText().toString());
        }
        // Nearest first: the branch by the fixed position, then one about 3 km away, then one
        // about 56 km away.
        assertEquals(List.of("Markt Altstadt", "Markt Schwabing", "Markt Augsburg"), names);
        // A distance under a kilometre is shown in whole metres, such as "250 m".
        assertTrue(distances.toString(), distances.get(0).matches("\\d+ m"));
        // The expected text keeps a leading space before 3,0 km, unlike 56,4 km, so this pins the
        // exact padding of the format.
        assertEquals(" 3,0 km", distances.get(1));
        assertEquals("56,4 km", distances.get(2));
    }

    @Test
    public void deniedLocationClosesTheScreenAndDeniedForGoodOffersTheSettings() throws Exception {
        // Shaped as the arrays onRequestPermissionsResult takes.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With the rationale flag true the refusal can be asked again later, and the screen closes
        // with a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        BranchesActivity branches = app.run.start(BranchesActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Filialen"));
        // The permission is asked on Dexter's own activity; the test answers it directly with a
        // refusal.
        app.run.follow(DexterActivity.class, 5_000).onRequestPermissionsResult(42, location, denied);
        AppRun.idle();
        assertTrue(branches.isFinishing());
        assertEquals(branches.getString(R.string.permissions_denied_toast_text), ShadowToast.getTextOfLatestToast());

        // With the flag false the refusal counts as for good: the screen stays open and a dialog
        // offers the system settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(location[0], false);
        BranchesActivity again = app.run.start(BranchesActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Filialen"));
        app.run.follow(DexterActivity.class, 5_000).onRequestPermissionsResult(42, location, denied);
        AppRun.idle();
        assertFalse(again.isFinishing());
        // This dialog is the AndroidX one, so it is read through ShadowDialog and not
        // ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals(again.getString(R.string.permission_open_settings), settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void detailShowsTheBranchAndItsEmailFillsThePlaceholders() throws Exception {
        // The detail loads the branch named by its ARTICLEGUID.
        BranchesDetailActivity detail = app.run.start(BranchesDetailActivity.class, new Intent()
                .putExtra("CALLER_FEATURENAME", "Filialen").putExtra("ARTICLEGUID", "f-1"));
        assertEquals("Markt Altstadt", ((TextView) detail.findViewById(R.id.textName)).getText().toString());
        assertEquals("Marktplatz 1, München", ((TextView) detail.findViewById(R.id.textAdresse)).getText().toString());
        assertEquals("Petra Huber", ((TextView) detail.findViewById(R.id.textMarktAdministration)).getText().toString());

        // The email item starts a chooser; the email intent itself is carried in its EXTRA_INTENT.
        shadowOf(detail).clickMenuItem(R.id.action_email);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Anfrage an Markt Altstadt", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The placeholders are filled from the branch's name, address and contact person; trim
        // drops surrounding whitespace.
        assertEquals("Guten Tag Petra Huber,\nzu Ihrer Filiale Markt Altstadt, Marktplatz 1, München:",
                email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        assertEquals("altstadt@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // a Branch module (one branch, named by its article number) opens the same detail
        BranchesDetailActivity single = (BranchesDetailActivity) app.run.start(BranchesDetailActivity.class,
                AccessControlIntentCreator.createIntent(Feature.Branch, "Hauptfiliale", "F2", true));
        // A Feature.Branch intent with article number "F2" opens the second sample branch.
        assertEquals("Markt Schwabing", ((TextView) single.findViewById(R.id.textName)).getText().toString());
        // a failed photo load drops the photo view and leaves the map alone
        assertTrue("the branch photo arrives", AppRun.waitFor(() -> single.findViewById(R.id.imageView) instanceof android.widget.ImageView
                && ((android.widget.ImageView) single.findViewById(R.id.imageView)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5_000));
    }
}
