/*
 * Runs one short deferred job chosen by an integer kind, after casting target to the type that
 * kind expects. The jobs include loading the TensorFlow Lite library and a detection model,
 * locating and applying a sticker config, draining a deadline-ordered task list, fetching an
 * advertising id, managing WebRTC peers and deleting GL textures. A kind with no case does nothing
 * at all. Kind 11 loops forever and kind 22 runs the thread's looper, so both need a thread of
 * their own.
 */
package animation.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import face.gesture.CameraSource;

import app.bridge2.ActionHandler;
import detector.ModelOptions;
import detector.ObjectDetector;
import app.face.FrameSinkProcessor;
import app.listeners.AdidListener;
import app.listeners.MediaUtils;
import app.listeners.PrefsStore;
import app.listeners.RemoteConfigCache;
import app.listeners.TimedTask;
import app.webrtc.BeautyRenderer;
import app.webrtc.I420Frame;
import app.webrtc.PeerBase;
import app.webrtc.ReceiverPeer;
import app.webrtc.SdpCreateObserver;
import app.webrtc.SenderPeer;
import app.webrtc.StatsReportCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.webrtc.SurfaceTextureHelper;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

// Runs one of several deferred tasks on the target, selected by kind.
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Sets loaded and wakes waiters on the target's monitor after success, after a null app
     * context and after an Exception, so a thread waiting for the model is released even when
     * modelInfo kept its old value.
     */
    private void loadDetectionModel() {
        ModelOptions model = (ModelOptions) this.target;
        try {
            if (MyApplication.getAppContext() != null) {
                // Spaces are stripped from both paths: a storageDir of "/sd/a b" gives
                // "/sd/ab/model/info.json".
                String infoPath = (MainActivity.storageDir + "/model/info.json").replaceAll(" ", "");
                String path = MainActivity.storageDir + "/model/yolov8n_nudity.tflite";
                model.modelPath = path;
                model.modelPath = path.replaceAll(" ", "");
                // Both raw resources and both file paths go to loadResourceImage together; if it
                // throws an Exception, modelInfo keeps its previous value.
                model.modelInfo = MediaUtils.loadResourceImage(R.raw.nudity_yolo_n_info, R.raw.nudity_yolo_v26n_int8, infoPath, model.modelPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (model) {
            model.loaded = true;
            model.notifyAll();
        }
    }

    /**
     * Searches the bundled assets, then the app's external files directory, for the first .json
     * under sticker/<stickerName>, reads it whole and passes it with its folder to applySticker.
     * Nothing changes when no config exists, and a failure while reading or applying clears the
     * sticker.
     */
    private void loadSticker() {
        FrameSinkProcessor processor = (FrameSinkProcessor) this.target;
        String stickerName = processor.stickerName;
        AssetManager assets = processor.assets;
        found: {
            // Bundled assets are searched first, then the external files directory.
            if (assets != null) {
                try {
                    String dir = "sticker/" + stickerName;
                    String[] files = assets.list(dir);
                    if (files != null) {
                        for (String file : files) {
                            if (file.endsWith(".json")) {
                                processor.fromAssets = true;
                                processor.stickerDir = dir;
                                processor.configPath = dir + "/" + file;
                                break found;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // getExternalFilesDir(null) can return null when shared storage is unavailable;
                // the NullPointerException this causes is caught below and the method returns.
                String dir = processor.context.getExternalFilesDir(null).getPath() + "/sticker/" + stickerName;
                File directory = new File(dir);
                if (directory.isDirectory()) {
                    String[] files = directory.list();
                    if (files != null) {
                        for (String file : files) {
                            if (file.endsWith(".json")) {
                                processor.fromAssets = false;
                                processor.stickerDir = dir;
                                processor.configPath = dir + "/" + file;
                                break found;
                            }
                        }
                        // A directory with no .json file ends the load quietly, with no sticker
                        // applied or cleared.
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Asset paths are relative and open through the AssetManager, while external paths are
        // plain files; the stream is closed either way.
        try (InputStream stream = processor.fromAssets
                ? processor.assets.open(processor.configPath)
                : new FileInputStream(processor.configPath)) {
            processor.applySticker(MediaUtils.readToString(stream), processor.stickerDir);
        } catch (Exception e) {
            e.printStackTrace();
            processor.clearSticker();
        }
        // Checked under the processor's lock after applying, so a release that overlapped the load
        // still leaves no sticker behind.
        synchronized (processor) {
            if (processor.released) {
                processor.clearSticker();
            }
        }
    }

    /**
     * Never returns. Each pass dispatches, in list order, the tasks at the front of timedTasks
     * whose deadline has passed, removes them, then waits on the list until the next deadline or a
     * notify. An overdue task behind one still in the future also waits, so the list must stay
     * ordered by deadline.
     */
    private void runTimedQueue() {
        app.response.AuthResponder queue = (app.response.AuthResponder) this.target;
        while (true) {
            try {
                while (true) {
                    ArrayList tasks = (ArrayList) queue.timedTasks;
                    synchronized (tasks) {
                        long now = SystemClock.elapsedRealtime();
                        int size = ((ArrayList) queue.timedTasks).size();
                        int i = 0;
                        long delay;
                        // Run every task whose deadline has passed, then wait for the next one.
                        while (true) {
                            // If every task is due, delay ends at 0 and wait(0) blocks until
                            // notified; with the next deadline 250 ms away, the thread waits 250
                            // ms.
                            delay = 0L;
                            if (i >= size) {
                                break;
                            }
                            TimedTask task = (TimedTask) ((ArrayList) queue.timedTasks).get(i);
                            delay = task.deadline - now;
                            if (delay > 0L) {
                                break;
                            }
                            // dispatch is called with the list still locked, so threads adding
                            // tasks block until it returns.
                            queue.dispatch(task);
                            i++;
                        }
                        ((ArrayList) queue.timedTasks).subList(0, i).clear();
                        ((ArrayList) queue.timedTasks).wait(delay);
                    }
                }
            } catch (Throwable e) {
                // Every Throwable, including InterruptedException from wait, is logged and the
                // loop starts over.
                MediaUtils.logException(e);
            }
        }
    }

    @Override
    public final void run() {
        // Kinds created only by library code (0, 4, 6-10, 15, 16, 24-26, default) are not part of this program.
        switch (this.kind) {
            // Loads the native library at most once per process, checking again inside the class
            // lock so concurrent detectors do not both load it, then loads the model. An
            // UnsatisfiedLinkError is logged and rethrown past the Exception handler, which leaves
            // pendingInit set.
            case 1: {
                ObjectDetector detector = (ObjectDetector) this.target;
                try {
                    if (!ObjectDetector.initialized) {
                        synchronized (ObjectDetector.class) {
                            if (!ObjectDetector.initialized) {
                                try {
                                    System.loadLibrary("tensorflowlite_jni");
                                    ObjectDetector.initialized = true;
                                } catch (UnsatisfiedLinkError e) {
                                    MediaUtils.logException(e);
                                    throw e;
                                }
                            }
                        }
                    }
                    detector.loadModel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after success and after an Exception, so waiting code sees
                // initialization as finished in both cases.
                detector.pendingInit = null;
                return;
            }
            case 2:
                loadDetectionModel();
                return;
            // Closing the Interpreter releases its native resources, and it must not be used
            // afterwards.
            case 3:
                ((org.tensorflow.lite.Interpreter) this.target).close();
                return;
            case 5:
                loadSticker();
                return;
            case 11:
                runTimedQueue();
                return;
            case 12: {
                // getValue is called once per key and its returns are discarded.
                RemoteConfigCache cache = (RemoteConfigCache) this.target;
                for (String key : (Iterable<String>) cache.keys) {
                    cache.getValue(key);
                }
                return;
            }
            case 13: {
                // Any Throwable from flush is swallowed, so this kind never throws.
                PrefsStore prefsStore = (PrefsStore) this.target;
                try {
                    prefsStore.flush();
                } catch (Throwable ignored) {
                }
                return;
            }
            case 14: {
                // Prefers the Google advertising ID unless ad tracking is limited; otherwise the
                // Adjust adid is fetched asynchronously through AdidListener. getAdvertisingIdInfo
                // blocks and must not run on the main thread, and any failure leaves the id null.
                ActionHandler handler = (ActionHandler) this.target;
                String advertisingId = null;
                try {
                    Context appContext = MyApplication.getAppContext();
                    if (appContext != null) {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                        if (!info.isLimitAdTrackingEnabled()) {
                            advertisingId = info.getId();
                        }
                    }
                } catch (Throwable ignored) {
                }
                if (advertisingId == null) {
                    Adjust.getAdid(new AdidListener(handler));
                } else {
                    // With an id, the value reaches the handler through deliverValue on this
                    // thread, with no Adjust request.
                    app.response.AuthResponder.deliverValue(handler, advertisingId);
                }
                return;
            }
            case 17: {
                // close() runs under the peer's monitor, so it cannot interleave with other code
                // synchronized on that peer.
                PeerBase observer = (PeerBase) this.target;
                synchronized (observer) {
                    observer.close();
                }
                return;
            }
            case 18: {
                // The answer is created while holding the receiver's monitor, as kind 17 does for
                // close.
                ReceiverPeer pc = ((ReceiverPeer) this.target);
                synchronized (pc) {
                    pc.createAnswer();
                }
                return;
            }
            case 19: {
                // A closed peer is skipped. The callback carries the generation read under the
                // lock, and a Throwable from getStats is only logged.
                SenderPeer pc = ((SenderPeer) this.target);
                synchronized (pc) {
                    if (pc.closed) {
                        return;
                    }
                    try {
                        int snapshotState = pc.generation;
                        pc.connection.getStats(new StatsReportCallback(snapshotState));
                    } catch (Throwable e) {
                        MediaUtils.logException(e);
                    }
                    return;
                }
            }
            case 20: {
                // Applies the stored maxBitrateKbps again while holding the peer's monitor.
                SdpCreateObserver create = ((SdpCreateObserver) this.target);
                synchronized (create.peer) {
                    SenderPeer peer = create.peer;
                    peer.setMaxBitrate(peer.maxBitrateKbps);
                    return;
                }
            }
            case 21: {
                // Must run on the thread where these textures' GL context is current. Zero ids are
                // ignored, and an empty array deletes nothing.
                int[] textureIds = (int[]) this.target;
                int count = textureIds.length;
                GLES20.glDeleteTextures(count, textureIds, 0);
                return;
            }
            case 22: {
                SurfaceTextureHelper surfaceTextureHelper = (SurfaceTextureHelper) this.target;
                // Keep the looper running when a texture update fails, and release the texture flag.
                while (true) {
                    try {
                        // Returns only when the looper quits; it needs a Looper prepared on this
                        // thread.
                        android.os.Looper.loop();
                        break;
                    } catch (IllegalStateException e) {
                        String msg = e.getMessage();
                        // Any other IllegalStateException, or one without a message, is rethrown
                        // and ends the loop.
                        if (msg == null || !msg.contains("Unable to update texture contents")) {
                            throw e;
                        } else {
                            e.toString();
                            MediaUtils.logException(e);
                            try {
                                // The private field is looked up by name; if it is missing or
                                // inaccessible, the error is swallowed and looping resumes with
                                // the flag unchanged.
                                java.lang.reflect.Field field = SurfaceTextureHelper.class.getDeclaredField("isTextureInUse");
                                field.setAccessible(true);
                                field.setBoolean(surfaceTextureHelper, false);
                            } catch (Throwable inner) {
                                inner.toString();
                            }
                        }
                    }
                }
                return;
            }
            case 23:
                // CameraSource.frameCallback: the layer draws again with the landmarks of its frame.
                ((BeautyRenderer) this.target).host.requestFrame();
                return;
        }
    }
}
