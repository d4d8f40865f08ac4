/*
 * Checks that the contact scanner reads codes from frames that CameraFrames delivers, and that it
 * accepts only QR codes. The setup loads the sample configuration and grants the camera permission
 * before any screen starts. The test then feeds an EAN-13 image, which must leave the screen open,
 * and a QR code holding a vCard, whose parsed fields come back in the result intent.
 */
package de.rennemex.mlfbase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.standin.CameraFrames;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.features.networking.ContactScannerActivity;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.utility.scango.EncoderUtils;

/**
 * Codes in camera frames reach the scanning screen, in the formats the screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Before
    public void config() throws Exception {
        AppRun.loadSampleConfig();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void qrCodeFromTheCameraReachesTheContactScannerButAnEanDoesNot() throws Exception {
        try (AppRun run = new AppRun()) {
            ContactScannerActivity scanner = run.start(ContactScannerActivity.class,
                    new Intent().putExtra("CALLER_FEATURENAME", "Visitenkarten"));

            // the contact scanner reads QR codes only
            assertTrue(CameraFrames.deliver(AppRun.codeImage("4006381333931")));
            AppRun.idle();
            // deliver returned true, so the frame reached the camera; the screen still running
            // shows the EAN was not taken.
            assertFalse(scanner.isFinishing());

            // A minimal vCard 3.0: its UID comes back as USER_ID and the family name from N as
            // SecondName.
            String card = "BEGIN:VCARD\nVERSION:3.0\nN:Berger;Anna;;;\nUID:K1\nEND:VCARD";
            // EncoderUtils renders the card text as a QR bitmap that becomes the next camera
            // frame.
            CameraFrames.deliver(EncoderUtils.encodeAsBitmap(card));
            AppRun.idle();
            assertTrue("a new contact goes back to the list", scanner.isFinishing());
            Intent result = shadowOf(scanner).getResultIntent();
            assertEquals("K1", result.getStringExtra("USER_ID"));
            assertEquals("Berger", ((VCard) result.getSerializableExtra("VCARD")).SecondName);
        }
    }
}
