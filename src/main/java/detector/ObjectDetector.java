/*
 * Runs a TensorFlow Lite detector with a 320x320 RGB input and an output of 8 rows by 2100 anchors
 * covering four classes. The constructor allocates the input buffers and posts an initializer to
 * its own handler thread, and loadModel builds the interpreter from ModelConfig.options. Requests
 * reach detectBitmap for bitmaps, or runInference directly for raw pixels. Both fill the shared
 * input buffers and run the model, then keep the best anchor per class and report at most one
 * Detection to a DetectionListener. runInference also accumulates timing averages, which
 * reportLatency sends once to the page; release stops the thread and hands off the interpreter.
 */
package detector;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.bridge2.DebugLog;

import animation.core.TaskRunnable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Future;

import app.listeners.ModelSettings;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.ResourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class ObjectDetector {
    public static Future pendingFuture;
    public static boolean initialized;
    /**
     * Average detection time in ms above which a yolo model's latency report is always sent and
     * flagged as boundary; it is also sent as thresholdDown.
     */
    public static int slowThresholdMs = 400;
    /**
     * Minimum number of runs before reportLatency sends anything.
     */
    public static int minSamples = 20;
    /**
     * selectionSource and selectionMode are only read by reportLatency, which sends them as
     * rcSource and selectionMode.
     */
    public static volatile int selectionSource = 0;
    public static volatile String selectionMode = "score";
    public final String modelName;
    /**
     * NHWC shape 1x320x320x3. The mask bitmap in runInference takes its width from index 2 and its
     * height from index 1.
     */
    public final int[] inputShape;
    /**
     * One byte per channel, filled in the same pass as floatInput; runInference reads it back to
     * rebuild the mask bitmap.
     */
    public final ByteBuffer inputBuffer;
    /**
     * Float view of channel values divided by 255; this buffer, not inputBuffer, is what the
     * interpreter receives.
     */
    public final FloatBuffer floatInput;
    /**
     * Scratch ARGB pixels for one 320x320 frame, reused both for reading input and for rebuilding
     * the mask.
     */
    public final int[] pixels;
    /**
     * Rows 0..3 hold box centre x, centre y, width and height per anchor, and rows 4..7 hold the
     * scores of classes 0..3.
     */
    public final float[][][] outputs;
    public org.tensorflow.lite.Interpreter interpreter;
    public int outputClassCount = 0;
    public boolean ready = false;
    /**
     * Set by release; loadModel checks it under the lock so that an interpreter built after
     * release is closed.
     */
    public volatile boolean stopped;
    /**
     * Minimum gap between runs checked by canDetect; 0 disables the check.
     */
    public int minIntervalMs = 0;
    public long lastRunTime = 0;
    public float scoreThreshold = 0.0f;
    /**
     * Only this listener can receive the rebuilt input bitmap from runInference.
     */
    public DetectionListener modelConfig = null;
    /**
     * One-shot request: the next non-empty pixel-path result for modelConfig carries the input
     * bitmap, and then this flag is cleared.
     */
    public boolean pendingBitmapOutput = false;
    public final Handler handler;
    public HandlerThread handlerThread;
    public int runCount = 0;
    /**
     * avgDetectionMs averages the total request time over every run. The steady fields skip the
     * first two runs, and runAvgMs averages only interpreter time over those steady runs.
     */
    public int avgDetectionMs = 0;
    public long totalDetectionMs = 0;
    public long totalSteadyMs = 0;
    public int steadyCount = 0;
    public int steadyAvgMs = 0;
    public long totalRunMs = 0;
    public int runAvgMs = 0;
    public boolean latencyReported = false;
    /**
     * Per-class thresholds used by PixelDetectTask, in the layout parseScores returns.
     */
    public float[] classThresholds = null;
    /**
     * Non-null from construction until a PixelDetectTask run clears it; canDetect refuses work
     * while it is set.
     */
    public Runnable pendingInit = null;
    /**
     * True after a non-empty pixel-path result was reported, so only the first empty result after
     * it is passed on.
     */
    public boolean emptyReported = false;
    /**
     * Last mask bitmap given to the listener; it is recycled when the next one replaces it.
     */
    public Bitmap lastBitmap = null;
    /**
     * Version of the loaded model (downloaded or bundled, as in ModelConfig.options.modelInfo);
     * 0 until a model is loaded. Polled by app.tasks2.TaskRunnable kind 20 for the page's
     * OnSetObjectDetector("yolo_<n>").
     */
    public volatile int modelIndex = 0;

    public ObjectDetector() {
        int[] shape = new int[4];
        shape[0] = 1;
        shape[1] = 320;
        shape[2] = 320;
        shape[3] = 3;
        new ArrayList<>();
        this.modelName = "yolo";
        this.inputShape = shape;
        // 3 bytes per pixel: 320*320*3 = 307200 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(
                shape[1] * shape[2] * shape[3]);
        this.inputBuffer = byteBuffer;
        byteBuffer.order(ByteOrder.nativeOrder());
        HandlerThread handlerThread = new HandlerThread("TFLiteYoloNudityObjectDetector");
        this.handlerThread = handlerThread;
        handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        // pendingInit is set before the post so that canDetect returns false until this task is
        // cleared. interpreter is cleared before it too: the task may set it at once.
        this.interpreter = null;
        TaskRunnable initializer = new TaskRunnable(this, 1);
        this.pendingInit = initializer;
        this.handler.post(initializer);
        this.pixels = new int[320 * 320];
        this.outputs = new float[1][8][2100];
        // 1228800 bytes = 307200 floats of 4 bytes, one per input channel value.
        ByteBuffer buffer = ByteBuffer.allocateDirect(1228800);
        buffer.order(ByteOrder.nativeOrder());
        this.floatInput = buffer.asFloatBuffer();
    }

    /**
     * Reports elapsed time as int milliseconds since startTime; for example, startTime 1000 and
     * now 1350 give 350. The bitmap is passed only when includeBitmap is set. A null listener is
     * ignored, and an exception from the listener is printed, not rethrown.
     */
    public static void notifyListener(int requestId, ArrayList<Detection> detections, Bitmap bitmap,
                                      long startTime, boolean includeBitmap, DetectionListener listener) {
        if (listener == null) {
            return;
        }
        try {
            int elapsedRealtime = (int) (SystemClock.elapsedRealtime() - startTime);
            if (includeBitmap) {
                listener.onDetected(requestId, detections, elapsedRealtime, bitmap);
            } else {
                listener.onDetected(requestId, detections, elapsedRealtime, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the detector stopped, sends any due latency report and drops queued handler work. It
     * then posts the interpreter to a task on the handler thread and quits with quitSafely, which
     * still runs that already-posted task. removeCallbacksAndMessages must come before the post,
     * or it would drop the hand-off too.
     */
    public final synchronized void release() {
        this.stopped = true;
        flushLatency();
        this.handler.removeCallbacksAndMessages(null);
        org.tensorflow.lite.Interpreter interpreter = this.interpreter;
        this.interpreter = null;
        if (interpreter != null) {
            this.handler.post(new TaskRunnable(interpreter, 3));
        }
        HandlerThread handlerThread = this.handlerThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            this.handlerThread = null;
        }
    }

    /**
     * True only when ready is set, an interpreter exists, no initializer is pending and, if
     * minIntervalMs is non-zero, at least that long has passed since lastRunTime. For example,
     * minIntervalMs 100 with the last run 60 ms ago gives false.
     */
    public final synchronized boolean canDetect() {
        if (!this.ready || this.interpreter == null || this.pendingInit != null) {
            return false;
        }
        if (this.minIntervalMs == 0 || SystemClock.elapsedRealtime() - this.lastRunTime >= this.minIntervalMs) {
            return true;
        }
        return false;
    }

    /**
     * Builds a threshold array indexed by class id. Its size is one more than the largest id among
     * entries having both id and score. Unset slots hold scoreThreshold, and entries with a
     * negative id or no score are skipped. For example,
     * [{"id":1,"score":0.5},{"id":3,"score":0.7}] with scoreThreshold 0.2 gives [0.2,0.5,0.2,0.7].
     * Null input, an empty array, no usable id or any parse error gives null.
     */
    public final float[] parseScores(String scoresJson) {
        // Each element looks like {"id": 0, "score": 0.9}
        if (scoresJson == null) {
            return null;
        }
        try {
            JSONArray scoresArray = new JSONArray(scoresJson);
            if (scoresArray.length() <= 0) {
                scoresArray.length();
                return null;
            }
            int maxId = -1;
            for (int i = 0; i < scoresArray.length(); i++) {
                JSONObject classData = scoresArray.getJSONObject(i);
                if (classData.has("id") && classData.has("score")) {
                    int clsId = classData.getInt("id");
                    if (maxId < clsId) {
                        maxId = clsId;
                    }
                }
            }
            if (maxId < 0) {
                return null;
            }
            float[] thresholdArray = new float[maxId + 1];
            Arrays.fill(thresholdArray, this.scoreThreshold);
            for (int i = 0; i < scoresArray.length(); i++) {
                JSONObject classData = scoresArray.getJSONObject(i);
                if (classData.has("id")) {
                    int clsId = classData.getInt("id");
                    if (clsId >= 0) {
                        if (classData.has("score")) {
                            thresholdArray[clsId] = (float) classData.getDouble("score");
                        }
                    }
                }
            }
            return thresholdArray;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * A null model buffer leaves interpreter null, so canDetect stays false and BitmapDetectTask
     * answers with empty results. The interpreter is built outside the lock. The lock is then
     * taken to close it if release ran meanwhile, or else to record modelIndex.
     */
    public final void loadModel() {
        ModelOptions options = ModelConfig.options;
        ByteBuffer modelBuffer = options.getBuffer();
        if (modelBuffer == null) {
            return;
        }
        this.interpreter = new org.tensorflow.lite.Interpreter(modelBuffer, new org.tensorflow.lite.Interpreter.Options());
        ModelSettings modelConfig = options.settings;
        // A null settings object gives 0; otherwise flag chooses first over second.
        int configuredOutputs = modelConfig == null ? 0 : modelConfig.flag ? modelConfig.first : modelConfig.second;
        this.outputClassCount = configuredOutputs;
        synchronized (this) {
            if (this.stopped) {
                if (this.interpreter != null) {
                    this.interpreter.close();
                    this.interpreter = null;
                }
            }
            ResourceInfo info = options.modelInfo;
            if (this.interpreter != null && info != null) {
                this.modelIndex = info.isAnimated ? info.frameCount : info.frameIndex;
            }
        }
    }

    /**
     * Copies a bitmap into both input buffers and runs inference. A bitmap that is not 320x320 is
     * scaled into a temporary copy, which is recycled after runInference returns; the caller's
     * bitmap is left to the caller. The pixels, buffers and outputs are per-instance, so each call
     * must finish before the next starts.
     */
    public final void detectBitmap(int requestId, Bitmap bitmap, long startTime, float threshold, float[] thresholds, boolean includeBitmap, DetectionListener listener) {
        Bitmap tmp = bitmap;
        if (bitmap.getWidth() == 320 && bitmap.getHeight() == 320) {
            tmp = bitmap;
        } else {
            tmp = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
        }

        int[] pixels = this.pixels;
        int stride = tmp.getWidth();
        int width = tmp.getWidth();
        int height = tmp.getHeight();
        // The stride equals the width, so pixels fill the array row by row; at 320x320 this is
        // exactly its 102400 entries.
        tmp.getPixels(pixels, 0, stride, 0, 0, width, height);
        ByteBuffer buffer = this.inputBuffer;
        buffer.rewind();
        FloatBuffer floatBuffer = this.floatInput;
        floatBuffer.rewind();
        int[] allPixels = this.pixels;
        int length = allPixels.length;
        // Channels go in R, G, B order, and the float copy scales each to 0..1; for example, 255
        // becomes 1.0 and 51 becomes 0.2.
        for (int i = 0; i < length; i++) {
            int pixel = allPixels[i];
            int r = (pixel >> 16) & 255;
            int g = (pixel >> 8) & 255;
            int b = pixel & 255;
            buffer.put((byte) r);
            buffer.put((byte) g);
            buffer.put((byte) b);
            floatBuffer.put(r / 255.0f);
            floatBuffer.put(g / 255.0f);
            floatBuffer.put(b / 255.0f);
        }
        // The possibly scaled bitmap reaches the listener through runInference, so the listener
        // sees 320x320 pixels and must not keep a temporary copy past the callback.
        runInference(requestId, tmp, this.inputBuffer, this.floatInput, startTime, threshold, thresholds, includeBitmap, listener);
        if (tmp != bitmap) {
            tmp.recycle();
        }
    }

    /**
     * Runs release on finalization; a second release finds interpreter and handlerThread already
     * null.
     */
    @Override
    public final void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * elapsed measures only interpreter.run, while the averages at the end use the time since
     * startTime, which includes decoding and queueing.
     */
    public final void runInference(int requestId, Bitmap originalBitmap, ByteBuffer inputBuffer, FloatBuffer floatInput, long startTime, float scoreThreshold, float[] classThresholds, boolean includeBitmap, DetectionListener listener) {
        long elapsed;
        long rt = SystemClock.elapsedRealtime();
        this.interpreter.run(floatInput, this.outputs);
        elapsed = SystemClock.elapsedRealtime() - rt;
        ArrayList<Detection> detections = new ArrayList();
        float[] bestScores = new float[4];
        int[] bestAnchors = new int[4];
        float[] bestX1 = new float[4];
        float[] bestX2 = new float[4];
        float[] bestY1 = new float[4];
        float[] bestY2 = new float[4];
        for (int i = 0; i < 4; i++) {
            bestScores[i] = 0.0f;
            bestAnchors[i] = -1;
            bestX1[i] = 0.0f;
            bestX2[i] = 0.0f;
            bestY1[i] = 0.0f;
            bestY2[i] = 0.0f;
        }
        // Pick the best anchor index for every class.
        for (int anchor = 0; anchor < 2100; anchor++) {
            for (int cls = 0; cls < 4; cls++) {
                float score = this.outputs[0][cls + 4][anchor];
                int bestIdx = bestAnchors[cls];
                // Strict > keeps the earliest anchor on ties. The first anchor always replaces the
                // -1 marker, so every class ends with an anchor.
                if (bestIdx == -1 || score > this.outputs[0][cls + 4][bestIdx]) {
                    bestAnchors[cls] = anchor;
                }
            }
        }
        for (int cls = 0; cls < 4; cls++) {
            int anchor = bestAnchors[cls];
            if (anchor != -1) {
                bestScores[cls] = this.outputs[0][cls + 4][anchor];
                float cx = this.outputs[0][0][anchor];
                float cy = this.outputs[0][1][anchor];
                float w = this.outputs[0][2][anchor];
                float h = this.outputs[0][3][anchor];
                // Normalized coordinates are scaled to the 320x320 input.
                if (cx <= 2.0f && cy <= 2.0f && w <= 2.0f && h <= 2.0f) {
                    cx *= 320.0f;
                    cy *= 320.0f;
                    w *= 320.0f;
                    h *= 320.0f;
                }
                // Centre and size become corners: normalized cx 0.5 and w 0.25 scale to 160 and
                // 80, giving x1 120 and x2 200.
                bestX1[cls] = cx - (w / 2.0f);
                bestX2[cls] = (w / 2.0f) + cx;
                bestY1[cls] = cy - (h / 2.0f);
                bestY2[cls] = (h / 2.0f) + cy;
            }
        }
        int finalClassId = -1;
        boolean hasDetection = false;

        // With a per-class array, class i is tested against classThresholds[i + 1], and the lowest
        // passing class wins, not the highest score. A length-4 array gives checkCount 3, so
        // classes 0..2 are tested against entries 1..3; a length of 5 or more tests all four.
        // Without such an array, only class 0 is tested, against scoreThreshold.
        if (classThresholds != null && classThresholds.length >= 4) {
            int checkCount = Math.min(classThresholds.length - 1, 4);
            for (int i = 0; i < checkCount; i++) {
                if (bestScores[i] >= classThresholds[i + 1]) {
                    finalClassId = i;
                    hasDetection = true;
                    break;
                }
            }
        } else {
            if (bestScores[0] >= scoreThreshold) {
                finalClassId = 0;
                hasDetection = true;
            }
        }

        if (hasDetection) {
            float rx1 = bestX1[finalClassId];
            float rx2 = bestX2[finalClassId];
            float ry1 = bestY1[finalClassId];
            float ry2 = bestY2[finalClassId];

            // Each corner is clamped: negatives become 0 and values of 320 or more become 319; for
            // example, x2 330.4 becomes 319.
            float nx1 = rx1 < 0.0f ? 0.0f : rx1 >= 320.0f ? 319.0f : rx1;
            float ny1 = ry1 < 0.0f ? 0.0f : ry1 >= 320.0f ? 319.0f : ry1;
            float nx2 = rx2 < 0.0f ? 0.0f : rx2 >= 320.0f ? 319.0f : rx2;
            float ny2 = ry2 < 0.0f ? 0.0f : ry2 >= 320.0f ? 319.0f : ry2;

            RectF rect = new RectF(nx1, ny1, nx2, ny2);
            // Class numbers are reported 1-based.
            detections.add(new Detection(finalClassId + 1, bestScores[finalClassId], rect));
        }
        synchronized (this) {
        }
        // A bitmap request is answered directly through notifyListener. The pixel path, which
        // passes no bitmap, deduplicates empty results and may attach a mask bitmap.
        if (originalBitmap != null) {
            ObjectDetector.notifyListener(requestId, detections, originalBitmap, startTime, includeBitmap, listener);
        } else {
            int[] pixels = this.pixels;
            ArrayList<Detection> results = detections;
            if (listener != null) {
                int detCount = results.size();
                // An empty result is sent only right after a non-empty one, so a run of empty
                // frames yields one callback.
                if (detCount == 0) {
                    if (this.emptyReported) {
                        try {
                            listener.onDetected(requestId, results, (int) (SystemClock.elapsedRealtime() - startTime), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.emptyReported = false;
                    }
                } else {
                    Bitmap maskBitmap = null;
                    if (listener == this.modelConfig) {
                        if (this.pendingBitmapOutput) {
                            try {
                                inputBuffer.rewind();
                                for (int j = 0; j < pixels.length; j++) {
                                    int r = inputBuffer.get();
                                    int g = inputBuffer.get();
                                    int b = inputBuffer.get();
                                    // Bytes read back are signed, so each shift is masked: a
                                    // stored 0xC8 reads as -56, and (-56 << 16) & 0xFF0000 gives
                                    // 0xC80000. Alpha is forced to opaque.
                                    pixels[j] = (r << 16) & 16711680 | (-16777216) | ((g << 8) & 65280) | (b & 255);
                                }
                                maskBitmap = Bitmap.createBitmap(pixels, this.inputShape[2], this.inputShape[1], Bitmap.Config.ARGB_8888);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.pendingBitmapOutput = false;
                        }
                    }
                    try {
                        listener.onDetected(requestId, results, (int) (SystemClock.elapsedRealtime() - startTime), maskBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (maskBitmap != null) {
                        // The previous mask is recycled only after this callback returns, so a
                        // listener may use each mask until the next one arrives.
                        if (this.lastBitmap != null) {
                            this.lastBitmap.recycle();
                        }
                        this.lastBitmap = maskBitmap;
                    }
                    this.emptyReported = true;
                }
            }
        }
        // For example, totals of 100, 80 and 60 ms give avgDetectionMs 80 after three runs, while
        // steadyAvgMs counts only the third, 60.
        long totalTime = SystemClock.elapsedRealtime() - startTime;
        this.totalDetectionMs += totalTime;
        int count = this.runCount + 1;
        this.runCount = count;
        this.avgDetectionMs = (int) (this.totalDetectionMs / ((long) count));
        // The first two runs are left out of the steady-state averages.
        if (count > 2) {
            this.totalSteadyMs += totalTime;
            this.steadyCount++;
            this.steadyAvgMs = (int) (this.totalSteadyMs / ((long) this.steadyCount));
            this.totalRunMs += elapsed;
            this.runAvgMs = (int) (this.totalRunMs / ((long) this.steadyCount));
        }
    }

    /**
     * Takes the lock for reportLatency; release calls this so a due report is sent before
     * shutdown.
     */
    public final synchronized void flushLatency() {
        reportLatency();
    }

    /**
     * Sends at most one report per detector, once at least minSamples runs exist and an analytics
     * session is open. Every path, including the early returns, clears ready, so canDetect then
     * returns false.
     */
    public final void reportLatency() {
        if (this.latencyReported || this.runCount < minSamples) {
            this.ready = false;
            return;
        }
        MainActivity activity = MyApplication.mainActivity;
        if (activity == null || activity.analyticsSession == null) {
            this.ready = false;
            return;
        }
        PrefsStore prefs = PrefsHolder.Preferences;
        // The previous value is read before being overwritten, so prevModel and prevAvgMs describe
        // the earlier stored entry, not this run.
        String lastValue = prefs.getString(null, "object_detector_average_detection_time", null, false);
        prefs.putString("object_detector_average_detection_time",
                "modelName:" + activity.analyticsSession.modelName + ",detectionTime:" + this.avgDetectionMs);
        this.latencyReported = true;
        try {
            String modelName = this.modelName;
            boolean isYolo = modelName != null && modelName.contains("yolo");
            boolean boundary = isYolo && this.avgDetectionMs > slowThresholdMs;
            // Always sent for a slow detector, otherwise for a random sample of about 10%.
            boolean shouldReport = boundary || !(Math.random() >= 0.1);
            if (shouldReport) {
                int prevAvgMs = -1;
                String prevModel = null;
                if (lastValue != null) {
                    try {
                        // A stored "modelName:abc,detectionTime:350" gives prevModel abc and
                        // prevAvgMs 350. A malformed value keeps whatever was parsed before the
                        // failure.
                        String[] parts = lastValue.split(",");
                        prevModel = parts[0].split(":")[1];
                        prevAvgMs = Integer.parseInt(parts[1].split(":")[1]);
                    } catch (Exception ignored) {
                    }
                }
                JSONObject safeVitalsData = new JSONObject();
                safeVitalsData.put("model", modelName);
                safeVitalsData.put("avgMs", this.avgDetectionMs);
                safeVitalsData.put("steadyAvgMs", this.steadyAvgMs);
                safeVitalsData.put("runAvgMs", this.runAvgMs);
                safeVitalsData.put("count", this.runCount);
                safeVitalsData.put("deviceModel", Build.MODEL);
                safeVitalsData.put("singleCoreScore", -1);
                safeVitalsData.put("selectionMode", selectionMode);
                safeVitalsData.put("boundary", boundary);
                safeVitalsData.put("prevModel", prevModel != null ? prevModel : JSONObject.NULL);
                safeVitalsData.put("prevAvgMs", prevAvgMs);
                safeVitalsData.put("thresholdDown", slowThresholdMs);
                safeVitalsData.put("rcSource", selectionSource);
                // The JSON text is inlined as the script argument, and the guard makes a page
                // without OnDetectorLatency ignore the call.
                DebugLog.log.runScript("if (window.AndroidHandler && AndroidHandler.OnDetectorLatency) AndroidHandler.OnDetectorLatency("
                        + safeVitalsData + ")", true);
            }
        } catch (Throwable th) {
            // Errors while building or sending the report are dropped, and ready is still cleared
            // below.
            th.toString();
        }
        this.ready = false;
    }
}
