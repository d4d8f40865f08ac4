/*
 * Robolectric test of the business card feature, started as "Visitenkarten". It fills in the
 * user's own card and shows it as a QR image. It then feeds QR bitmaps, built with
 * NetworkingHelper.buildQRCodeString and EncoderUtils.encodeAsBitmap, through CameraFrames into
 * ContactScannerActivity. The scanner either refuses a code with an alert and stays open, or
 * finishes with a result; the test hands that result back to ContactsActivity by hand, and the
 * contacts activity stores the card through DataManager. Last, the share menu's chooser intent
 * points to a CSV file in the cache dir, and the test checks that file's text.
 */
package de.rennemex.mlfbase.features.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import camera.standin.CameraFrames;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.VCardsModelDao;
import de.rennemex.mlfbase.utility.networking.DataManager;
import de.rennemex.mlfbase.utility.networking.NetworkingHelper;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.utility.scango.EncoderUtils;

/**
 * Collecting business cards: my own card's code, scanning another's, and the CSV export.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Before
    public void startToDashboard() throws Exception {
        // Both scans go through the camera scanner, so the camera permission is granted before the
        // test starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Opens the scanner from the contacts menu, delivers one camera frame holding the given code,
     * and idles so the scanner has handled the frame. The caller then reads from the returned
     * scanner whether it finished.
     */
    private ContactScannerActivity scan(ContactsActivity contacts, String code) throws Exception {
        shadowOf(contacts).clickMenuItem(R.id.action_networking_add_contact);
        ContactScannerActivity scanner = app.run.follow(ContactScannerActivity.class, 5_000);
        CameraFrames.deliver(EncoderUtils.encodeAsBitmap(code));
        AppRun.idle();
        return scanner;
    }

    @Test
    public void scannedCardIsSavedOnceMyOwnIsRefusedAndTheExportHoldsTheContacts() throws Exception {
        ContactsActivity contacts = app.run.start(ContactsActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Visitenkarten"));
        VCardsModelDao dao = App.getInstance().getDaoSession().getVCardsModelDao();
        // Opening the contacts creates the user's own card, which is the only stored row at first;
        // the wait allows up to 5 s for it.
        assertTrue(AppRun.waitFor(() -> dao.count() == 1, 5_000));
        VCardsModel me = dao.loadAll().get(0);
        me.setFirstName("Max");
        me.setName("Muster");
        DataManager.updateContact(me);

        // my own card shows as a QR code, and scanned it is refused
        MyVCardActivity myCard = app.run.start(MyVCardActivity.class, new Intent().putExtra("ID", me.getId()).putExtra("CALLER_FEATURENAME", "Visitenkarten"));
        assertTrue(((ImageView) myCard.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        // The own card is rebuilt into a QR string, and the scanner recognises it as the user's
        // and refuses it: the scanner stays open and shows the alert message.
        ContactScannerActivity scanner = scan(contacts, NetworkingHelper.buildQRCodeString(DataManager.mapToModelForBuildingQRCode(me)));
        assertFalse(scanner.isFinishing());
        assertEquals("Das ist Ihre eigene Visitenkarte.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // another's card comes back whole and is stored
        VCard anna = new VCard();
        anna.UserId = "K1";
        anna.FirstName = "Anna";
        anna.SecondName = "Berger";
        anna.NamePrefix = "Dr.";
        anna.Org = "Berger & Söhne";
        anna.Tel = "+49 89 123";
        anna.Email = "anna@example.org";
        String code = NetworkingHelper.buildQRCodeString(anna);
        scanner = scan(contacts, code);
        assertTrue(scanner.isFinishing());
        // The scanner was reached through follow, so its request intent is rebuilt here. Passing
        // the scanner's RESULT_OK data to the contacts activity is what stores the card.
        shadowOf(contacts).receiveResult(new Intent(contacts, ContactScannerActivity.class), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        AppRun.idle();
        VCardsModel stored = DataManager.getContact("K1", NetworkingHelper.getOwnerId());
        // Each VCard field must land in its model field: SecondName becomes the name and Org
        // becomes the organization. The umlaut, the ampersand and the spaces must survive the QR
        // round trip.
        assertEquals(List.of("Anna", "Berger", "Dr.", "Berger & Söhne", "+49 89 123", "anna@example.org"),
                List.of(stored.getFirstName(), stored.getName(), stored.getNamePrefix(), stored.getOrganization(), stored.getPhone(), stored.getEmail()));

        // the same card again is a duplicate
        scanner = scan(contacts, code);
        // Scanning the stored card again is refused as a duplicate, so the scanner must stay open.
        assertFalse(scanner.isFinishing());
        assertEquals("Diesen Kontakt haben Sie schon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // export from the list opened again: every collected contact, fields in the header's order
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Reopening the list after clearing the queue makes the share chooser the next started
        // activity.
        contacts = app.run.start(ContactsActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Visitenkarten"));
        shadowOf(contacts).clickMenuItem(R.id.action_networking_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.rennemex.mlfbase", csv.getAuthority());
        // The URI uses the app's own authority. Its last path segment names the file inside
        // DIRECTORY_NETWORKING_CONTACTS in the cache dir.
        String text = Files.readString(new File(new File(contacts.getCacheDir(), "DIRECTORY_NETWORKING_CONTACTS"), csv.getLastPathSegment()).toPath());
        assertTrue(text, text.contains("\"Name\";\"Vorname\";\"Titel\";\"Position\";\"Firma\";\"E-Mail\";\"Telefon\";\"Notiz\""));
        // Columns follow the header: Name "Berger", Vorname "Anna", Titel "Dr.", an empty
        // Position, then Firma, E-Mail and Telefon, and an empty Notiz. Filled values are quoted
        // and separated by ";", empty fields stay unquoted, and each line ends in CRLF.
        assertTrue(text, text.contains("\"Berger\";\"Anna\";\"Dr.\";;\"Berger & Söhne\";\"anna@example.org\";\"+49 89 123\";\r\n"));
        assertFalse("my own card is not exported", text.contains("Muster"));
    }
}
