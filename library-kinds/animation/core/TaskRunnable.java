/*
 * Runs one short deferred job chosen by an integer kind, after casting the stored target to the
 * type that kind expects. The jobs include notifying result listeners, loading a detection model
 * or a sticker config, persisting a string deque, draining a deadline-ordered task list, fetching
 * an advertising id, and closing peers or GL textures. Target and kind must be created as a
 * matching pair, because a wrong target type only fails with ClassCastException when run() casts
 * it. Kind 11 loops forever and kind 22 runs the thread's looper, so both need a thread they can
 * occupy.
 */
package animation.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import face.gesture.CameraSource;

import app.bridge2.ActionHandler;
import app.bridge2.LogWriter;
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.SurfaceTextureHelper;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

// Runs one of several deferred tasks on the target, selected by kind.
public final class TaskRunnable implements Runnable {
    /**
     * Object the selected job works on; every branch except the default dereferences it, so a null
     * target throws there.
     */
    public final Object target;
    /**
     * Selects the branch in run(): 0 to 26 each have a case, and any other value, negative
     * included, takes the default branch.
     */
    public final int kind;

    /**
     * Stores the pair without checking it, so a mismatched target type surfaces only later, when
     * run() executes.
     */
    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fills in modelPath and modelInfo on the target, then sets loaded and wakes waiters in every
     * case that ends normally. That includes a null app context and an Exception while loading, so
     * a waiting thread is released even when modelInfo kept its old value.
     */
    private void loadDetectionModel() {
        LogWriter model = (LogWriter) this.target;
        try {
            // Without an application context nothing is assigned, and the method goes straight to
            // marking the model loaded.
            if (MyApplication.getAppContext() != null) {
                (MainActivity.storageDir + "/model/info.json").replaceAll(" ", "");
                String path = MainActivity.storageDir + "/model/yolov8n_nudity.tflite";
                model.modelPath = path;
                // Spaces are removed from the whole path: a storageDir of "/sd/a b" gives
                // "/sd/ab/model/yolov8n_nudity.tflite".
                model.modelPath = path.replaceAll(" ", "");
                // Reads from two raw resources; if this throws an Exception, the catch below keeps
                // the earlier modelInfo and loading is still marked done.
                model.modelInfo = MediaUtils.loadRawModel(R.raw.nudity_yolo_n_info, R.raw.nudity_yolo_v26n_int8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the flag and calling notifyAll under the target's own monitor lets any thread
        // waiting on that object see loaded as true when it wakes.
        synchronized (model) {
            model.loaded = true;
            model.notifyAll();
        }
    }

    /**
     * Finds the first .json file in the sticker's folder, records its source and path on the
     * processor, reads it whole and passes the text with the folder to applySticker. When neither
     * location holds a config, the method returns without touching the current sticker.
     */
    private void loadSticker() {
        FrameSinkProcessor processor = (FrameSinkProcessor) this.target;
        String stickerName = processor.stickerName;
        AssetManager assets = processor.assets;
        // Leaving this block by break found means a config was located and its three fields set;
        // every other path returns before the read below.
        found: {
            // Bundled assets are searched first, then the external files directory.
            if (assets != null) {
                try {
                    String dir = "sticker/" + stickerName;
                    // A null listing, an empty listing or an exception all fall through to the
                    // external-directory search below.
                    String[] files = assets.list(dir);
                    if (files != null) {
                        for (String file : files) {
                            // Only the first name ending in .json is taken, so with several
                            // configs the listing order decides which one wins.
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
                // the resulting NullPointerException is caught below and the method returns with
                // nothing applied.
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
                        // A readable directory that holds no .json file ends the load without
                        // applying or clearing anything.
                        return;
                    }
                }
                // Reached when the path is not a directory or its listing is null.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // fromAssets picks the source: asset paths are relative and opened through the
        // AssetManager, external ones are plain files. Try-with-resources closes the stream on
        // success and on failure.
        try (InputStream stream = processor.fromAssets
                ? processor.assets.open(processor.configPath)
                : new FileInputStream(processor.configPath)) {
            processor.applySticker(MediaUtils.readStream(stream), processor.stickerDir);
        } catch (Exception e) {
            e.printStackTrace();
            processor.clearSticker();
        }
        // Checked after applying and under the processor's lock, so a processor released while the
        // config loaded still ends with its sticker cleared.
        synchronized (processor) {
            if (processor.released) {
                processor.clearSticker();
            }
        }
    }

    /**
     * Joins each string of queue.e, each followed by queue.d, and commits the result under key
     * queue.c in the SharedPreferences held in queue.b. With items "a", "b" and separator ";" the
     * stored value is "a;b;", and an empty deque stores "".
     */
    private void saveQueue() {
        a2.b_2 queue = (a2.b_2) this.target;
        // The deque's monitor is held for the whole join, so other code that locks the deque
        // cannot change it mid-iteration.
        synchronized ((ArrayDeque) queue.e) {
            SharedPreferences.Editor editor = ((SharedPreferences) queue.b).edit();
            String key = (String) queue.c;
            StringBuilder builder = new StringBuilder();
            for (String item : (ArrayDeque<String>) queue.e) {
                builder.append(item);
                builder.append((String) queue.d);
            }
            // commit() writes to storage synchronously before returning, unlike apply().
            editor.putString(key, builder.toString()).commit();
        }
    }

    /**
     * Never returns. Each pass calls queue.s on the due tasks at the front of the list, in list
     * order, removes them, then waits on the list until the next deadline or a notify. The scan
     * stops at the first task still in the future, so an overdue task behind it waits too, and the
     * list must stay ordered by deadline.
     */
    private void runTimedQueue() {
        la.o_2 queue = (la.o_2) this.target;
        while (true) {
            try {
                while (true) {
                    ArrayList tasks = (ArrayList) queue.d;
                    synchronized (tasks) {
                        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock
                        // changes do not shift deadlines; TimedTask deadlines must come from the
                        // same clock.
                        long now = SystemClock.elapsedRealtime();
                        int size = ((ArrayList) queue.d).size();
                        int i = 0;
                        long delay;
                        // Run every task whose deadline has passed, then wait for the next one.
                        while (true) {
                            // Reset on every step so that when all tasks are due the loop leaves
                            // delay at 0 and wait(0) blocks until notified. With tasks at now-5
                            // and now+300, the first is handled and the thread then waits 300 ms.
                            delay = 0L;
                            // When i reaches size every task was due; the handled prefix 0..i is
                            // then removed in one subList clear.
                            if (i >= size) {
                                break;
                            }
                            TimedTask task = (TimedTask) ((ArrayList) queue.d).get(i);
                            delay = task.deadline - now;
                            if (delay > 0L) {
                                break;
                            }
                            // Each due task goes to queue.s while the list's lock is still held,
                            // so a slow call delays every other thread that locks the list.
                            queue.s(task);
                            i++;
                        }
                        ((ArrayList) queue.d).subList(0, i).clear();
                        ((ArrayList) queue.d).wait(delay);
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including InterruptedException from wait, is logged and the outer
                // loop starts again, so interruption does not end this thread.
                MediaUtils.logException(e);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // setResult posts this kind to the main handler when a result arrives off the main
            // looper, so the listeners are called on the main thread.
            case 0: {
                ResultTask task = (ResultTask) this.target;
                task.notifyListeners();
                return;
            }
            // Loads the native TensorFlow Lite library once per process. A second check inside the
            // class lock stops two detectors starting together from both loading it; the
            // detector's model is loaded afterwards.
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
                                    // UnsatisfiedLinkError is an Error, so after logging it
                                    // escapes the Exception handler below, and pendingInit keeps
                                    // its value in that case.
                                    throw e;
                                }
                            }
                        }
                    }
                    detector.loadModel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after success and after an Exception alike, so code polling pendingInit
                // sees initialization as finished either way.
                detector.pendingInit = null;
                return;
            }
            case 2:
                loadDetectionModel();
                return;
            case 3:
                ((org.tensorflow.lite.a_2) this.target).close();
                return;
            case 4: {
                // Clears settler.c first. If the sheet's drag helper exists and its f() returns
                // true, settler.b is called with the stored value b; otherwise r is called with
                // that value only when h equals 2, and any other h leaves the sheet untouched.
                com.google.android.gms.common.api.internal.a0_2 settler = (com.google.android.gms.common.api.internal.a0_2) this.target;
                settler.c = false;

                SideSheetBehavior<?> sideSheetBehavior = (SideSheetBehavior<?>) settler.e;
                z0.d_2 dragHelper = sideSheetBehavior.i;
                boolean cancelRunningOnAnimationTo = dragHelper != null && dragHelper.f();
                if (cancelRunningOnAnimationTo) {
                    settler.b(settler.b);
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.r(settler.b);
                }
                return;
            }
            case 5:
                loadSticker();
                return;
            case 6:
                ((l7.d_2) this.target).s(true);
                return;
            case 7: {
                l7.l_2 popupState = (l7.l_2) this.target;
                // isPopupShowing is read once and the same value goes to s and into m, so both see
                // one consistent reading.
                boolean shown = popupState.h.isPopupShowing();
                popupState.s(shown);
                popupState.m = shown;
                return;
            }
            case 8:
                ((TextInputLayout) this.target).e.requestLayout();
                return;
            case 9:
                saveQueue();
                return;
            case 10: {
                la.x_2 streamTask = (la.x_2) this.target;
                streamTask.a.getAction();

                streamTask.b.trySetResult(null);
                return;
            }
            case 11:
                runTimedQueue();
                return;
            case 12: {
                // Calls getValue once for each key in cache.keys and discards the returns, so only
                // what getValue does to the cache has any effect.
                RemoteConfigCache cache = (RemoteConfigCache) this.target;
                for (String key : (Iterable<String>) cache.keys) {
                    cache.getValue(key);
                }
                return;
            }
            case 13: {
                PrefsStore prefsStore = (PrefsStore) this.target;
                // Any Throwable from flush, Errors included, is swallowed, so this kind never
                // throws.
                try {
                    prefsStore.flush();
                } catch (Throwable ignored) {
                }
                return;
            }
            case 14: {
                // Uses the Google advertising ID unless the user has limited ad tracking;
                // otherwise the Adjust adid is requested and handed to AdidListener
                // asynchronously. getAdvertisingIdInfo blocks and must not be called on the main
                // thread. Any failure, a null context included, leaves the id null and falls back
                // to Adjust.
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
                    // With an id in hand, handler and id go straight to la.o_2.w on this thread,
                    // with no Adjust request.
                    la.o_2.w(handler, advertisingId);
                }
                return;
            }
            case 15: {
                // Under the lock of q_2, takes its reference only if it is marked, and clears the
                // mark while keeping the reference. recorder.b.j is then called with recorder.a
                // and that string outside the lock. When nothing was marked, j is not called, so a
                // second run before the mark is set again does nothing.
                r9.c_2 recorder = (r9.c_2) this.target;

                boolean hadMarked = false;
                String marked = null;
                synchronized ((AtomicMarkableReference) recorder.q_2) {
                    if (((AtomicMarkableReference) recorder.q_2).isMarked()) {
                        marked = (String) ((AtomicMarkableReference) recorder.q_2).getReference();
                        ((AtomicMarkableReference) recorder.q_2).set(marked, false);
                        hadMarked = true;
                    }
                }
                if (hadMarked) {
                    ((n9.h) recorder.b).j((String) recorder.a, marked);
                }
                return;
            }
            case 16: {
                // Sets d to null before anything else. Under the holder's lock, a snapshot is
                // taken with a() only when c is marked, and the mark is cleared while the same
                // reference is kept.
                b2.n_2 trackingHolder = (b2.n_2) this.target;
                ((AtomicReference) trackingHolder.d).set(null);
                Map snapshot = null;
                synchronized (trackingHolder) {
                    if (((AtomicMarkableReference) trackingHolder.c).isMarked()) {
                        snapshot = ((n9.e_2) ((AtomicMarkableReference) trackingHolder.c).getReference()).a();
                        AtomicMarkableReference markedKeys = (AtomicMarkableReference) trackingHolder.c;
                        markedKeys.set((n9.e_2) markedKeys.getReference(), false);
                    }
                }
                // The owner's h gets a, the snapshot and b outside the lock, and nothing is sent
                // when the mark was clear.
                if (snapshot != null) {
                    r9.c_2 owner = (r9.c_2) trackingHolder.e;
                    ((n9.h) owner.b).h((String) owner.a, snapshot, trackingHolder.b);
                }
                return;
            }
            case 17: {
                // close() runs while holding the peer's monitor, so it cannot interleave with
                // other code synchronized on the same peer.
                PeerBase observer = (PeerBase) this.target;
                synchronized (observer) {
                    observer.close();
                }
                return;
            }
            case 18: {
                // Holds the receiver's monitor, as kind 17 does, while applyRecoveredSdp runs.
                ReceiverPeer pc = ((ReceiverPeer) this.target);
                synchronized (pc) {
                    pc.applyRecoveredSdp();
                }
                return;
            }
            case 19: {
                // A closed peer is skipped. Otherwise the callback is built with the generation
                // read under the lock, so it carries the value current when stats were requested;
                // any Throwable from getStats is only logged.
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
                // Applies the peer's stored maxBitrateKbps again while holding the peer's monitor.
                SdpCreateObserver create = ((SdpCreateObserver) this.target);
                synchronized (create.peer) {
                    SenderPeer peer = create.peer;
                    peer.setMaxBitrate(peer.maxBitrateKbps);
                    return;
                }
            }
            case 21: {
                // GLES20 calls act on the GL context current on the calling thread, so this must
                // run where those textures' context is current. Zero ids are ignored, and an empty
                // array deletes nothing.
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
                        // loop() returns only once the looper quits, which ends this kind; it
                        // needs a Looper already prepared on this thread.
                        android.os.Looper.loop();
                        break;
                    } catch (IllegalStateException e) {
                        String msg = e.getMessage();
                        // Only the texture-update failure is tolerated. Any other
                        // IllegalStateException, or one with no message, is rethrown and ends the
                        // loop.
                        if (msg == null || !msg.contains("Unable to update texture contents")) {
                            throw e;
                        } else {
                            e.toString();
                            MediaUtils.logException(e);
                            try {
                                // The private field is looked up by name. If it is missing or not
                                // accessible, that Throwable is swallowed and looping resumes with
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
            case 23: {
                BeautyRenderer renderer = (BeautyRenderer) this.target;
                // Acts only when a frame is pending and the active detector's lastFrameTimestamp
                // equals that frame's timestampNs; otherwise it returns and the frame stays
                // pending.
                synchronized (renderer.frameLock) {
                    I420Frame pendingFrame = renderer.pendingFrame2;
                    CameraSource activeFaceDetector = renderer.activeFaceDetector;
                    if (pendingFrame == null || activeFaceDetector == null || activeFaceDetector.lastFrameTimestamp != pendingFrame.timestampNs) {
                        return;
                    }
                    renderer.pendingFrame2 = null;
                    // With frameQueued set, the matched frame is released and never rendered, and
                    // the flag is cleared for the next one.
                    if (renderer.frameQueued) {
                        renderer.frameQueued = false;
                        pendingFrame.release();
                        return;
                    }
                    // The previous nextFrame is released before being replaced, so at most one
                    // frame is held there, and ownership of the pending frame passes to nextFrame.
                    renderer.faceMesh.capturePair(pendingFrame.timestampNs);
                    if (renderer.nextFrame != null) renderer.nextFrame.release();
                    renderer.nextFrame = pendingFrame;
                }
                // Called after leaving frameLock, so executor.e() does not run with the frame lock
                // held.
                renderer.executor.e();
                return;
            }
            case 24:
                MaterialButton.a((MaterialButton) this.target);
                return;
            case 25:
                ((CarouselLayoutManager) this.target).m0();
                return;
            case 26: {
                u4.h btn = (u4.h) this.target;
                ((v4.f_2) btn.c).G(new nb.b_2(btn, 5));
                return;
            }
            default: {
                // The only branch that accepts a null target; a non-null one gets cancel(null).
                be.f1_2 task2 = (be.f1_2) this.target;
                if (task2 != null) {
                    task2.cancel(null);
                }
            }
        }
    }
}
