/*
 * Runs detection on a raw ARGB pixel array using the detector's stored thresholds, its
 * pendingBitmapOutput flag and request id 0. A 320x320 array is written straight into the
 * detector's input buffers and passed to runInference without a bitmap, so results follow the
 * pixel-path reporting there. Arrays of other sizes are turned into a bitmap and go through
 * detectBitmap instead. After the run it clears the detector's pendingInit, which lets canDetect
 * accept work.
 */
package detector;

import android.graphics.Bitmap;

import app.core.TypedHolder;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class PixelDetectTask implements Runnable {
    public final ObjectDetector detector;
    public final int width;
    public final int height;
    public final int[] pixels;
    public final long startTime;
    public final DetectionListener listener;

    public PixelDetectTask(ObjectDetector detector, int width, int height, int[] pixels, long startTime, DetectionListener notificationPayload) {
        this.detector = detector;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.startTime = startTime;
        this.listener = notificationPayload;
    }

    @Override
    public final void run() {
        ObjectDetector objectDetector = this.detector;
        objectDetector.getClass();
        int w = this.width;
        int h = this.height;
        int[] pixels = this.pixels;
        long startTime = this.startTime;
        DetectionListener listener = this.listener;
        try {
            // At this size the array already matches the model input. Channels are written B, G,
            // R, while detectBitmap writes R, G, B.
            if (w == 320 && h == 320) {
                ByteBuffer byteBuffer = objectDetector.inputBuffer;
                FloatBuffer floatBuffer = objectDetector.floatInput;
                byteBuffer.rewind();
                floatBuffer.rewind();
                for (int pixel : pixels) {
                    int r = (pixel >> 16) & 255;
                    int g = (pixel >> 8) & 255;
                    int b = pixel & 255;
                    byteBuffer.put((byte) b);
                    byteBuffer.put((byte) g);
                    byteBuffer.put((byte) r);
                    floatBuffer.put(b / 255.0f);
                    floatBuffer.put(g / 255.0f);
                    floatBuffer.put(r / 255.0f);
                }
                objectDetector.runInference(0, null, objectDetector.inputBuffer, objectDetector.floatInput, startTime, objectDetector.scoreThreshold, objectDetector.classThresholds, objectDetector.pendingBitmapOutput, listener);
            } else {
                Bitmap bitmap = TypedHolder.createBitmapFromPixels(w, h, pixels);
                // A failed conversion produces no callback.
                if (bitmap != null) {
                    objectDetector.detectBitmap(0, bitmap, startTime, objectDetector.scoreThreshold, objectDetector.classThresholds, objectDetector.pendingBitmapOutput, listener);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            // An Exception is printed here, and pendingInit is still cleared below.
            e.printStackTrace();
        }
        objectDetector.pendingInit = null;
    }
}
