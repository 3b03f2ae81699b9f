/*
 * Runs one detection request for an image given as a data URI. It parses optional per-class
 * thresholds from JSON, decodes the image, scales it to the 320x320 model input and hands it to
 * ObjectDetector.detectBitmap, which reports to the listener. When the interpreter is missing, the
 * image cannot be decoded or scaled, or anything throws, the listener instead gets null detections
 * and a null bitmap through ObjectDetector.notifyListener.
 */
package detector;

import android.graphics.Bitmap;

import app.analytics.ImageRecognitionHelper;

import app.listeners.MediaUtils;

public final class BitmapDetectTask implements Runnable {
    public final ObjectDetector detector;
    public final int requestId;
    public final long startTime;
    public final boolean notifyWithBitmap;
    public final ImageRecognitionHelper callback;
    public final String detectionsJson;
    public final String imagePath;
    public final float threshold;

    public BitmapDetectTask(ObjectDetector detector, int requestId, long startTime, boolean notifyWithBitmap, ImageRecognitionHelper callback, String detectionsJson, String imagePath, float threshold) {
        this.detector = detector;
        this.requestId = requestId;
        this.startTime = startTime;
        this.notifyWithBitmap = notifyWithBitmap;
        this.callback = callback;
        this.detectionsJson = detectionsJson;
        this.imagePath = imagePath;
        this.threshold = threshold;
    }

    @Override
    public final void run() {
        ObjectDetector detector = this.detector;
        int id = this.requestId;
        long startTime = this.startTime;
        boolean notifyBitmap = this.notifyWithBitmap;
        DetectionListener listener = this.callback;
        String detectionsJson = this.detectionsJson;
        String imagePath = this.imagePath;
        float threshold = this.threshold;
        detector.getClass();
        try {
            // A detector whose model has not loaded, or was released, cannot run, but the request
            // still ends with an empty callback.
            if (detector.interpreter == null) {
                ObjectDetector.notifyListener(id, null, null, startTime, notifyBitmap, listener);
                return;
            }
            float[] classThresholds = detector.parseScores(detectionsJson);
            Bitmap bitmap = MediaUtils.decodeDataUri(imagePath);
            if (bitmap != null) {
                // The original is recycled once the scaled copy exists, so only one full bitmap is
                // held. If scaling throws, the original is still recycled and the request falls
                // through to the null-result callback.
                if (bitmap.getWidth() != 320 || bitmap.getHeight() != 320) {
                    try {
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
                        bitmap.recycle();
                        bitmap = scaled;
                    } catch (Throwable th) {
                        th.printStackTrace();
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            } else {
                bitmap = null;
            }
            if (bitmap != null) {
                detector.detectBitmap(id, bitmap, startTime, threshold, classThresholds, notifyBitmap, listener);
                // detectBitmap has finished with the bitmap, including the listener call, before
                // it is recycled here, so a listener must not keep it.
                bitmap.recycle();
            } else {
                ObjectDetector.notifyListener(id, null, null, startTime, notifyBitmap, listener);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            ObjectDetector.notifyListener(id, null, null, startTime, notifyBitmap, listener);
        }
    }
}
