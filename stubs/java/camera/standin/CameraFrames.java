// Stand-in for the device camera (no camera here): frames that a run or a test hands in (bitmaps, or image
// files named by the system property camera.frames, separated by the path separator) go to the screen that
// currently shows the camera preview.
package camera.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.function.Consumer;

public final class CameraFrames {
    private static Consumer<Bitmap> consumer;
    private static boolean torch;

    private CameraFrames() {
    }

    /** The preview that gets the frames from now on; the files of camera.frames are handed over at once. */
    public static synchronized void open(Consumer<Bitmap> frameConsumer) {
        consumer = frameConsumer;
        String files = System.getProperty("camera.frames");
        if (files != null) {
            for (String path : files.split(File.pathSeparator)) {
                Bitmap frame = BitmapFactory.decodeFile(path);
                if (frame != null) {
                    deliver(frame);
                }
            }
        }
    }

    public static synchronized void close(Consumer<Bitmap> frameConsumer) {
        if (consumer == frameConsumer) {
            consumer = null;
        }
    }

    /** Hands one frame to the open preview, on the main thread; false when no preview is open. */
    public static synchronized boolean deliver(Bitmap frame) {
        Consumer<Bitmap> target = consumer;
        if (target == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> target.accept(frame));
        return true;
    }

    public static void setTorch(boolean on) {
        torch = on;
    }

    public static boolean isTorchOn() {
        return torch;
    }
}
