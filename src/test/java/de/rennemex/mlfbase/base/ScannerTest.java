package de.rennemex.mlfbase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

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

    @Test
    public void qrCodeFromTheCameraReachesTheContactScannerButAnEanDoesNot() throws Exception {
        try (AppRun run = new AppRun()) {
            ContactScannerActivity scanner = run.start(ContactScannerActivity.class,
                    new Intent().putExtra("CALLER_FEATURENAME", "Visitenkarten"));

            // the contact scanner reads QR codes only
            assertTrue(CameraFrames.deliver(ean13("4006381333931")));
            AppRun.idle();
            assertFalse(scanner.isFinishing());

            String card = "BEGIN:VCARD\nVERSION:3.0\nN:Berger;Anna;;;\nUID:K1\nEND:VCARD";
            CameraFrames.deliver(EncoderUtils.encodeAsBitmap(card));
            AppRun.idle();
            assertTrue("a new contact goes back to the list", scanner.isFinishing());
            Intent result = shadowOf(scanner).getResultIntent();
            assertEquals("K1", result.getStringExtra("USER_ID"));
            assertEquals("Berger", ((VCard) result.getSerializableExtra("VCARD")).SecondName);
        }
    }
}
