/*
 * Decides whether a bitmap should be shown as a portrait image and, if so, how wide it should be,
 * based on the display height. getImageSize reads DisplayMetrics from the App singleton, calls
 * calculatePortraitImageWidth and packs the result into ImageSize, where a width of 0 stands for
 * landscape. dpFromPx and pxFromDp convert using App's scale field and truncate the result.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import de.rennemex.mlfbase.App;

public class ScreenHelper {

    /**
     * An image counts as portrait when its width is below 1.1 × its height, so nearly square
     * images such as 105×100 are portrait; only images at least 10% wider than tall are landscape.
     */
    private static final float MIN_LANDSCAPE_ASPECT_RATIO = 1.1f;

    /**
     * Result holder whose two fields are set together in getImageSize, with isPortraitMode derived
     * from portraitWidth > 0.
     */
    public static class ImageSize {

        private boolean isPortraitMode;
        private int portraitWidth;

        public boolean isPortraitMode() {
            return isPortraitMode;
        }

        public void setPortraitMode(boolean portraitMode) {
            isPortraitMode = portraitMode;
        }

        public int getPortraitWidth() {
            return portraitWidth;
        }

        public void setPortraitWidth(int portraitWidth) {
            this.portraitWidth = portraitWidth;
        }
    }

    public static ImageSize getImageSize(Bitmap bitmap) {
        return getImageSize(bitmap, false);
    }

    public static ImageSize getImageSize(Bitmap bitmap, boolean forceNoPortrait) {
        ImageSize imageSize = new ImageSize();

        DisplayMetrics displayMetrics = App.getInstance().getResources().getDisplayMetrics();
        int portraitWidth = calculatePortraitImageWidth(displayMetrics, bitmap, forceNoPortrait);
        // A width of 0 marks landscape mode. It comes from forceNoPortrait, a null bitmap, a wide
        // image, or a product that truncates to 0.
        imageSize.setPortraitMode(portraitWidth > 0);
        imageSize.setPortraitWidth(portraitWidth);

        return imageSize;
    }

    /**
     * Calculate image width for portrait image should results of 0 indicates to be a landscape image
     *
     * @param displayMetrics  ScreenSize
     * @param bitmap          Image (thumbnail like)
     * @param forceNoPortrait Override portrait calculation
     */
    private static int calculatePortraitImageWidth(DisplayMetrics displayMetrics, Bitmap bitmap, boolean forceNoPortrait) {
        // Stays 0, meaning landscape, unless every condition below holds.
        int portraitWidth = 0;

        if (!forceNoPortrait && bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Example: 800×1000 gives 800 < 1100, so portrait; 1200×1000 gives 1200 < 1100, false,
            // so landscape. A height of 0 makes the test width < 0, which is false for any bitmap,
            // so the division below never divides by zero.
            boolean isPortraitImage = (float) width < (MIN_LANDSCAPE_ASPECT_RATIO * (float) height);

            if (isPortraitImage) {
                // Three quarters of the screen height in dp, scaled by the aspect ratio. Example:
                // heightPixels 1920 at density 3 gives 640 dp, and an 800×1000 image then gets 640
                // × 0.75 × 0.8 = 384.
                portraitWidth = (int) (convertPixelsToDp(displayMetrics.heightPixels, displayMetrics.density)
                        * 0.75 * ((float) width / (float) height));
            }
        }

        return portraitWidth;
    }

    public static int dpFromPx(float px) {
        // Divides by App's scale and truncates toward zero, e.g. 10 px at scale 3 gives 3.
        return (int) (px / App.getInstance().scale);
    }

    public static int pxFromDp(float dp) {
        return (int) (dp * App.getInstance().scale);
    }

    /**
     * Integer truncation, e.g. 1000 px at density 3 gives 333.
     */
    private static int convertPixelsToDp(int pixel, float density) {
        return (int) ((float) pixel / density);
    }
}
