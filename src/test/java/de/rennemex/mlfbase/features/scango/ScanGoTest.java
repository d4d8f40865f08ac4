/*
 * Robolectric tests of Scan & Go, entered from its dashboard tile. Before each test, the camera
 * permission is granted and open() reaches the basket by delivering the store's start code to
 * StartCodeScannerActivity. Articles arrive through scan(): it clicks "+", starts
 * ArticleScannerActivity with the intent the basket queued, delivers a code image, waits for the
 * scanner to finish and passes its result back to the basket by hand. The same request intent must
 * reach receiveResult, because Robolectric matches that intent to the pending request. The basket
 * is read back both from DataManager's stored items through lines() and from the total shown on
 * screen.
 */
package de.rennemex.mlfbase.features.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import camera.standin.CameraFrames;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.Utils;

/**
 * Scan & Go from its tile: the start code, articles scanned into the basket, and the checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanGoTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    /**
     * Codes from the sample data: as the assertions show, APFELSAFT resolves to article 1001 and
     * VOLLMILCH to article 1002.
     */
    private static final String APFELSAFT = "4001234567891";
    private static final String VOLLMILCH = "40123455";
    private static final String AEPFEL = "4001234567914";
    private static final String RABATT_20 = "2900000020009";
    private static final String PFANDBON_075 = "9800001000754";

    private BasketTabActivity basket;

    @Before
    public void startToBasket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        basket = open();
    }

    /** The ScanGo tile, and the store's start code at the entrance. */
    private BasketTabActivity open() throws Exception {
        AppRun.tapTile(app.dashboard, "ScanGo");
        app.run.follow(StartCodeScannerActivity.class, 5_000);
        CameraFrames.deliver(AppRun.codeImage("https://scango.example/start?P=SC,1,MLF-4711,F01"));
        BasketTabActivity opened = app.run.follow(BasketTabActivity.class, 5_000);
        AppRun.settle(300);
        return opened;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** "+" in the basket, the code in front of the camera, and the scanner's answer back to the basket. */
    private void scan(String code) throws Exception {
        basket.findViewById(R.id.add_item).performClick();
        Intent request = nextStarted();
        // The basket started the scanner for a result, so the intent it queued is started here and
        // then reused for receiveResult.
        ArticleScannerActivity scanner = app.run.start(ArticleScannerActivity.class, request);
        CameraFrames.deliver(AppRun.codeImage(code));
        assertTrue(AppRun.waitFor(scanner::isFinishing, 10_000));
        shadowOf(basket).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppRun.idle();
    }

    /**
     * Gives each stored basket line as quantity "x" article number "=" position price, for example
     * "2x1001=2.98".
     */
    private static List<String> lines() {
        return Utils.mapToBasketItems(DataManager.getAllBasketItems()).stream()
                .map(i -> i.getQuantity() + "x" + i.getArticleNumber() + "=" + i.getPosPrice()).collect(Collectors.toList());
    }

    private String total() {
        return ((TextView) basket.findViewById(R.id.total_sum)).getText().toString();
    }

    @Test
    public void anEanAddsItsArticleTheUrlCodeOfTheSameRaisesItsQuantityAndQuantityZeroRemovesIt() throws Exception {
        scan(APFELSAFT);
        assertEquals(List.of("1x1001=1.49"), lines());
        // the URL code of the shelf label names the same GTIN
        scan("https://scango.example/a?P=GT,1," + APFELSAFT);
        // The URL code names the same GTIN, so no second line appears. The quantity rises to 2 and
        // the position price to 2 × 1.49 = 2.98.
        assertEquals(List.of("2x1001=2.98"), lines());
        // The total is shown in German format, with a comma as decimal separator and the euro
        // sign.
        assertEquals("3,48 €", total());

        ListView list = basket.findViewById(R.id.listView);
        // Tapping the line opens SelectQuantityActivity for a result. Two minus clicks take the
        // quantity from 2 to 0, and accepting 0 removes the line, which leaves the empty-basket
        // text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent request = nextStarted();
        SelectQuantityActivity quantity = app.run.start(SelectQuantityActivity.class, request);
        quantity.findViewById(R.id.minus_button).performClick();
        quantity.findViewById(R.id.minus_button).performClick();
        quantity.findViewById(R.id.accept).performClick();
        shadowOf(basket).receiveResult(request, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());
        AppRun.idle();
        assertEquals(List.of(), lines());
        assertTrue(AppRun.visibleTexts(basket.findViewById(R.id.wrapper)).contains("Ihr Warenkorb ist leer.\nTippen Sie auf +, um einen Artikel zu scannen."));
    }

    @Test
    public void aDiscountCodeGoesToTheChosenNextArticleAndADepositSlipIsTakenOff() throws Exception {
        scan(VOLLMILCH);

        // the discount code, then a code of two articles: the user picks the organic apples
        basket.findViewById(R.id.add_item).performClick();
        Intent scanRequest = nextStarted();
        ArticleScannerActivity scanner = app.run.start(ArticleScannerActivity.class, scanRequest);
        // The discount code is delivered first, and the scanner keeps running. The next code,
        // AEPFEL, matches two articles, so the scanner finishes and the basket asks which one is
        // meant.
        CameraFrames.deliver(AppRun.codeImage(RABATT_20));
        AppRun.idle();
        CameraFrames.deliver(AppRun.codeImage(AEPFEL));
        assertTrue(AppRun.waitFor(scanner::isFinishing, 10_000));
        shadowOf(basket).receiveResult(scanRequest, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppRun.idle();
        Intent selectRequest = nextStarted();
        SelectArticleActivity select = app.run.start(SelectArticleActivity.class, selectRequest);
        ListView choices = select.findViewById(R.id.list);
        assertEquals(2, choices.getAdapter().getCount());
        // Picks the second of the two candidates; the pending discount goes onto this chosen
        // article.
        choices.getAdapter().getView(1, null, choices).performClick();
        shadowOf(basket).receiveResult(selectRequest, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppRun.idle();

        scan(PFANDBON_075);
        // The deposit slip becomes a negative line for article 0001. The total is 1.09 + 2.632 −
        // 0.75 = 2.972, shown rounded as 2,97 €.
        assertEquals(List.of("1x1002=1.09", "1x1005=2.632", "1x0001=-0.75"), lines());
        assertEquals("2,97 €", total());
    }

    @Test
    public void anExpiredBasketIsEmptiedAndTheStartCodeAskedForAgain() throws Exception {
        scan(VOLLMILCH);
        // Moves the last activity time back by 5 × 3,600,000 ms, which is five hours; the test
        // expects that gap to mark the basket as expired. Finishing the basket makes the next tile
        // tap start from the beginning.
        ScanGoPrefs.getInstance().edit().setLastActive(System.currentTimeMillis() - 5 * 3600_000L).apply();
        basket.finish();

        AppRun.tapTile(app.dashboard, "ScanGo");
        StartCodeScannerActivity startCode = app.run.follow(StartCodeScannerActivity.class, 5_000);
        // Reopening the tile must empty the stored basket and leave the start code scanner open,
        // waiting for a new code.
        assertEquals(List.of(), lines());
        assertTrue(!startCode.isFinishing());
    }

    @Test
    public void theCheckoutCodeHoldsTheBasketsLinesAndPayingEndsTheSession() throws Exception {
        scan(VOLLMILCH);
        // The two VOLLMILCH scans add up to a single line, 1002x2, in the encoded basket.
        scan(VOLLMILCH);
        scan(APFELSAFT);
        shadowOf(basket).clickMenuItem(R.id.action_checkout);
        CheckoutActivity checkout = app.run.follow(CheckoutActivity.class, 5_000);

        // Reads the pixels of the shown QR image and decodes them with ZXing's QRCodeReader, so
        // the check covers the image itself and not only the string it was drawn from.
        Bitmap qr = ((BitmapDrawable) ((ImageView) checkout.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(new Utils("ScanGo").getEncodedBasket(), content);
        // The content must equal Utils.getEncodedBasket for "ScanGo" and begin with "1;0;F01;-1;",
        // where F01 is the last field of the start code. It must also list article 1002 twice and
        // 1001 once.
        assertTrue(content, content.startsWith("1;0;F01;-1;") && content.contains("1002x2") && content.contains("1001x1"));

        checkout.findViewById(R.id.checkout_button).performClick();
        AppRun.idle();
        // Confirming the payment must empty the basket and record the payment as completed in
        // ScanGoPrefs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(List.of(), lines());
        assertTrue(ScanGoPrefs.getInstance().isPaymentCompleted());
    }

    @Test
    public void aFailedLookupSaysSoAndTheScannerGoesOn() throws Exception {
        basket.findViewById(R.id.add_item).performClick();
        ArticleScannerActivity scanner = app.run.start(ArticleScannerActivity.class, nextStarted());
        // The backend is closed after the scanner is up, so the lookup for the next code fails.
        app.backend.close();
        CameraFrames.deliver(AppRun.codeImage(VOLLMILCH));
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // scanning again: the camera's frames reach the scanner once more
        assertTrue(CameraFrames.deliver(AppRun.codeImage(VOLLMILCH)));
        // deliver returned true above, which means the frames reach the scanner again after the
        // error dialog. The scanner must also stay open.
        assertTrue(!scanner.isFinishing());
    }
}
