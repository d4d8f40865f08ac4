/*
 * Renders a string as a square black-on-white QR code Bitmap whose side is 90% of the display
 * width. ZXing's MultiFormatWriter produces the bit matrix, which is then copied pixel by pixel
 * into an ARGB_8888 bitmap.
 */
package de.rennemex.mlfbase.utility.scango;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.rennemex.mlfbase.App;

public class EncoderUtils  {

    /**
     * Fixed once at class load: a 1080-pixel-wide display gives (int)(1080 × 0.9) = 972.
     */
    public static final int WIDTH = (int) (App.getInstance().DisplayWidth * 0.9);
    private static final int BLACK = 0xFF000000;
    private static final int BACKGROUND = 0xFFFFFFFF;

    public static Bitmap encodeAsBitmap(String content) throws WriterException {

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Content that ZXing rejects with IllegalArgumentException returns null instead of a
            // bitmap. A WriterException still propagates to the caller.
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) sits at index y × width + x, which matches the stride
            // passed to setPixels below.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : BACKGROUND;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
