package vixr.bermuda.beautification;

import app.bridge2.DebugLog;

import face.gesture.CameraSource;
import face.gesture.GestureTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.SharedPools;

import app.webrtc.BeautyRenderer;
import app.webrtc.GlRenderer;

import org.json.JSONException;
import org.json.JSONObject;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

/**
 * Receiver-side bridge for the beautification features: parses and applies
 * configs sent by the page and reports capability snapshots back to it.
 */
public final class BertyBridge {
    private static final String TAG = "[BMD] BertyBridge";

    /** Config version this receiver accepts. */
    private static final int CONFIG_VERSION = 1;

    private static final boolean DEBUG = false;

    /** Key under which apply tasks are submitted: the pool lane that runs them one at a time. */
    private static final String APPLY_KEY = TAG;

    /** The request returned by {@link #parse} when {@code v} is not supported. */
    static final Request UNKNOWN_VERSION = new Request(null, null, 0f);

    /** The singleton instance. */
    private static final BertyBridge sInstance = new BertyBridge();

    /** Set by the first {@link #open()}. */
    private final AtomicBoolean mOpened = new AtomicBoolean(false);

    /** Asset loading is submitted at most once. */
    private final AtomicBoolean mAssetsRequested = new AtomicBoolean(false);

    /** Guards the request buffers, the protocol flag and the page generation. */
    private final Object mConfigLock = new Object();

    /** Set while the page sent an unsupported config version. */
    private volatile boolean mProtocol = false;

    /** The last accepted request. Guarded by {@link #mConfigLock}. */
    private Request mLastRequest = null;

    /** The request waiting for the gate and assets. Guarded by {@link #mConfigLock}. */
    private Request mPendingRequest = null;

    /** Bumped by {@link #onPageStarted()}; guards the accept sequence. */
    private int mPageGeneration = 0;

    /** Serializes each capability composition with its outbound dedup + emit. */
    private final Object mSendLock = new Object();

    /** Last pushed capability JSON, to skip unchanged pushes. */
    private String mLastPushed = null;

    private BertyBridge() {
    }

    public static BertyBridge getInstance() {
        return sInstance;
    }

    /** Re-evaluates the face mesh and pushes the capability snapshot off the calling thread. */
    public void onStateChanged() {
        if (!mOpened.get()) return;
        SharedPools.pool.submit(() -> {
            // The mesh is reconciled under mConfigLock so it cannot interleave with apply or
            // onPageStarted. push runs after the lock is released, so the two locks are never held
            // together.
            synchronized (mConfigLock) {
                try {
                    reconcileFaceMesh();
                } catch (Throwable ignored) {}
            }
            push();
        }, null);
    }

    /**
     * Returns the capability snapshot to the page through {@code callbackId};
     * falls back to a fixed "loading" snapshot when composing it fails.
     */
    public void getBertyCapabilities(String callbackId) {
        try {
            open();
            // A GPU check is requested only while the gate or GL support is still in state 0.
            if (BertyDeviceGate.switchOn()
                    && (BertyDeviceGate.state() == 0 || BertyGlSupport.state() == 0)) {
                requestGpu();
            }
        } catch (Throwable ignored) {}

        // The reply is serialized with push() but leaves mLastPushed unchanged, so the next push
        // still compares against the last pushed JSON.
        synchronized (mSendLock) {
            // Sent instead of the composed snapshot when composing throws.
            String result = "{\"v\":1,\"morph\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}],\"slots\":[]},\"makeup\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}],\"regions\":[]},\"softlight\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]},\"skin\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]}}";
            try {
                result = BertyCapability.json(snapshot());
            } catch (Throwable ignored) {}
            DebugLog.log.callback(callbackId, BertyCapability.base64(result), true);
        }
    }

    /**
     * Starts a new page: drops the requests and the protocol flag of the
     * previous page and disables the face mesh.
     */
    public void onPageStarted() {
        boolean notifyRevision;
        synchronized (mConfigLock) {
            // The generation is bumped even before the bridge is opened, so a setBertyConfig call
            // that read the old generation drops its request once this page has started.
            mPageGeneration++;
            // An unopened bridge has no requests or mesh state to clear.
            if (!mOpened.get()) return;
            mLastRequest = null;
            mPendingRequest = null;
            // The flag is captured under the lock, and the page is notified after release because
            // clearing it changes the snapshot.
            notifyRevision = mProtocol;
            mProtocol = false;
            BertyConfig.set(null);
            try {
                setFaceMeshEnabled(false);
            } catch (Throwable ignored) {}
        }
        if (notifyRevision) onStateChanged();
    }

    /** Starts loading assets once the gate says the device is eligible. */
    private void onGateDecided() {
        if (BertyDeviceGate.state() == 1) loadAssets();
        onStateChanged();
    }

    private void loadAssets() {
        // Asset loading is submitted at most once, even when the gate decides more than once.
        if (!mAssetsRequested.compareAndSet(false, true)) return;
        SharedPools.pool.submit(() -> {
            try {
                BertyBasis.get();
                BertyRecolor.get();
                BertySoftlightLayer.get();
                BertyMask.checkDefinition();
                BertyAtlas.headerChannelNames();
            } catch (Throwable ignored) {}
            onStateChanged();
            applyPending();
        }, null);
    }

    /**
     * Applies {@code request} if it is still the last accepted one; keeps it
     * pending while the gate or the assets are not ready.
     */
    private void apply(Request request) {
        synchronized (mConfigLock) {
            // Compared by identity: a newer accepted request, or a page start that cleared
            // mLastRequest, turns this task into a no-op.
            if (request != mLastRequest) return;
            int state = BertyDeviceGate.state();
            // In gate state 2 the request is discarded rather than kept pending.
            if (state == 2) {
                mPendingRequest = null;
                return;
            }
            // The request stays pending until all three loads have been attempted. loadAssets then
            // resubmits it through applyPending.
            if (state == 1 && BertyBasis.loadAttempted() && BertyRecolor.loadAttempted()
                    && BertySoftlightLayer.loadAttempted()) {
                mPendingRequest = null;
                BertyConfig config = BertyConfig.of(BertyBasis.get(), request.morph, BertyRecolor.get(),
                        request.makeup, request.softlight);
                // BertyConfig.of may give null, which clears the current config; reconcileFaceMesh
                // then turns the mesh off.
                BertyConfig.set(config);
                if (config != null && config.hasMakeup()) {
                    BertyAtlas.startLoad();
                }
                reconcileFaceMesh();
                return;
            }
            mPendingRequest = request;
        }
    }

    private void applyPending() {
        Request pending;
        synchronized (mConfigLock) {
            // Only the read is locked. apply rechecks mLastRequest, so a request replaced before
            // the task runs does nothing.
            pending = mPendingRequest;
        }
        if (pending != null) {
            SharedPools.pool.submit(() -> apply(pending), APPLY_KEY);
        }
    }

    /** Pushes the capability snapshot to the page if it changed since the last push. */
    private void push() {
        synchronized (mSendLock) {
            String json;
            try {
                json = BertyCapability.json(snapshot());
            } catch (Throwable e) {
                return;
            }
            // Unchanged snapshots are not re-sent. On a composition failure mLastPushed keeps its
            // previous value.
            if (!json.equals(mLastPushed)) {
                mLastPushed = json;
                DebugLog.log.emit("OnBertyCapabilityChanged",
                        "'" + BertyCapability.base64(json) + "'");
            }
        }
    }

    /** Collects the receiver-local state the capability snapshot is built from. */
    private BertyCapability.Input snapshot() {
        BertyCapability.Input in = new BertyCapability.Input();
        in.gateState = BertyDeviceGate.state();
        in.gateFailReason = BertyDeviceGate.failReason();
        in.scoreLookup = BertyDeviceGate.scoreLookup();
        in.glState = BertyGlSupport.state();
        in.glUnsupportedReason = BertyGlSupport.unsupportedReason();
        in.morphPassFailed = BertyGlSupport.passFailed(1);
        in.makeupPassFailed = BertyGlSupport.passFailed(2);
        in.softlightPassFailed = BertyGlSupport.passFailed(4);

        BeautyRenderer renderer = localRenderer();
        in.passthrough = renderer != null && renderer.gpuPassthrough;
        // Without a renderer the detector counts as present. When the source is not an idle
        // CameraSource, the detector fields keep their Input defaults.
        if (renderer == null) {
            in.detectorPresent = true;
            // -1 = vertex count unobserved.
            in.detectorVertexCount = -1;
        } else {
            GestureTracker source = renderer.faceSource;
            if (source instanceof CameraSource && !source.detecting) {
                in.detectorPresent = true;
                in.detectorContextFailed = CameraSource.contextFailed;
                in.detectorVertexCount = ((CameraSource) source).vertexCount();
            }
        }

        in.basisAttempted = BertyBasis.loadAttempted();
        // Each asset is read only after its load was attempted, so building a snapshot never calls
        // get() on an asset that was not requested.
        in.basis = in.basisAttempted ? BertyBasis.get() : null;
        in.recolorAttempted = BertyRecolor.loadAttempted();
        in.recolor = in.recolorAttempted ? BertyRecolor.get() : null;
        in.maskChecked = BertyMask.definitionChecked();
        // checkDefinition is consulted only once the definition has been checked.
        in.maskValid = in.maskChecked && BertyMask.checkDefinition();
        in.atlasHeaderRead = BertyAtlas.headerRead();
        in.atlasHeaderChannels = in.atlasHeaderRead ? BertyAtlas.headerChannelNames() : null;
        in.atlasLoadAttempted = BertyAtlas.loadAttempted();
        in.atlasLoaded = in.atlasLoadAttempted && BertyAtlas.get() != null;
        in.softlightAttempted = BertySoftlightLayer.loadAttempted();
        in.softlight = in.softlightAttempted ? BertySoftlightLayer.get() : null;

        in.protocol = mProtocol;
        return in;
    }

    /**
     * The local renderer, or {@code null} when there is no activity.
     */
    private static BeautyRenderer localRenderer() {
        MainActivity activity = MyApplication.mainActivity;
        return activity == null ? null : activity.localPlayer;
    }

    private static void setFaceMeshEnabled(boolean enabled) {
        BeautyRenderer renderer = localRenderer();
        if (renderer != null) {
            renderer.faceMesh.setEnabled(enabled);
        }
    }

    /**
     * Enables the face mesh only on an eligible device with GL available, not
     * in passthrough, and with a config that has a pass which has not failed.
     */
    private static boolean reconcileFaceMesh() {
        BeautyRenderer renderer = localRenderer();
        if (renderer == null) return false;
        boolean enabled = false;
        BertyConfig booked = BertyConfig.current();
        // passFailed takes 1, 2 and 4 for the morph, makeup and softlight passes. The mesh is
        // enabled only when at least one configured pass has not failed.
        if (BertyDeviceGate.state() == 1
                && booked != null && ((booked.hasMorph()
                && !BertyGlSupport.passFailed(1))
                || (booked.hasMakeup()
                && !BertyGlSupport.passFailed(2))
                || (booked.hasSoftlight()
                && !BertyGlSupport.passFailed(4)))
                && BertyGlSupport.state() == 1
                && !renderer.gpuPassthrough)
            enabled = true;
        renderer.faceMesh.setEnabled(enabled);
        return enabled;
    }

    /**
     * Checks GL support on the camera's render thread; without a camera
     * handler the gate is told right away that the GPU is ready.
     */
    private static void requestGpu() {
        MainActivity activity = MyApplication.mainActivity;
        GlRenderer renderer = activity == null ? null : activity.cameraHandler;
        // Without a camera handler the gate proceeds without a GL check.
        if (renderer == null) {
            BertyDeviceGate.onGpuReady();
            return;
        }
        // GL support is checked on the camera render thread before the gate is told the GPU is
        // ready.
        renderer.queueTask(() -> {
            BertyGlSupport.check();
            BertyDeviceGate.onGpuReady();
        });
    }

    /**
     * Updates the protocol-incompatibility flag and notifies the page if it
     * changed.
     */
    private void setProtocol(boolean on) {
        boolean changed;
        synchronized (mConfigLock) {
            changed = mProtocol != on;
            mProtocol = on;
        }
        if (changed) onStateChanged();
    }

    /**
     * Registers the state listeners and starts the device gate. Only the
     * first call has an effect.
     */
    public void open() {
        // compareAndSet makes the listener registration and the gate start happen once, even under
        // concurrent callers.
        if (!mOpened.compareAndSet(false, true)) return;
        BertyDeviceGate.setListener(this::onGateDecided);
        BertyGlSupport.setListener(this::onStateChanged);
        BertyAtlas.setLoadListener(this::onStateChanged);
        CameraSource.contextListener = this::onStateChanged;
        CameraSource.beautifier = new BridgeActionRunnable(this);
        BertyDeviceGate.start(BertyBridge::requestGpu);
    }

    /**
     * Parses a config sent by the page and submits it for applying. Invalid
     * input is ignored; an unsupported version sets the protocol flag.
     */
    public void setBertyConfig(String value) {
        // Opening first makes sure the gate and listeners exist before any request is applied.
        open();
        int generation;
        synchronized (mConfigLock) {
            // The generation is read before parsing, which runs outside the lock. A page started
            // meanwhile is detected below.
            generation = mPageGeneration;
        }
        Request request;
        try {
            request = parse(value);
        } catch (JSONException | RuntimeException e) {
            return;
        }
        // A missing or non-numeric v is dropped without touching the protocol flag.
        if (request == null) return;
        if (request == UNKNOWN_VERSION) {
            synchronized (mConfigLock) {
                if (mPageGeneration != generation) return;
                // setProtocol takes mConfigLock again, which is allowed because Java monitors are
                // reentrant. Holding the lock across the generation check and the flag update
                // stops a page start from slipping in between.
                setProtocol(true);
            }
            return;
        }
        synchronized (mConfigLock) {
            // A page started since this call: drop the request.
            if (mPageGeneration != generation) return;
            mLastRequest = request;
            setProtocol(false);
        }
        SharedPools.pool.submit(() -> apply(request), APPLY_KEY);
    }

    /**
     * Parses a config JSON. Returns {@code null} when {@code v} is missing or
     * not a number, and {@link #UNKNOWN_VERSION} for an unsupported version.
     */
    public static Request parse(String json) throws JSONException {
        if (json == null) {
            // Null is reported as a parse error, so setBertyConfig ignores it like any other
            // invalid JSON.
            throw new JSONException("null");
        }
        JSONObject root = new JSONObject(json);
        Object version = root.opt("v");
        if (!(version instanceof Number)) {
            return null;
        }
        // Compared as a double: 1 and 1.0 are accepted, while 1.5 or 2 give UNKNOWN_VERSION. A
        // string "1" is not a Number and gives null above.
        if (((Number) version).doubleValue() != CONFIG_VERSION) {
            return UNKNOWN_VERSION;
        }
        HashMap<String, Float> morph = new HashMap<>();
        JSONObject morphObject = root.optJSONObject("morph");
        if (morphObject != null) {
            Iterator<String> keys = morphObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object weight = morphObject.opt(key);
                // Keys with a non-numeric weight are kept with weight 0.
                morph.put(key, weight instanceof Number ? ((Number) weight).floatValue() : 0f);
            }
        }
        HashMap<String, BertyConfig.Makeup> makeup = new HashMap<>();
        JSONObject makeupObject = root.optJSONObject("makeup");
        if (makeupObject != null) {
            Iterator<String> keys = makeupObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entry = makeupObject.optJSONObject(key);
                // Entries that are not objects, or whose color is not a string, are skipped.
                Object color = entry == null ? null : entry.opt("color");
                if (color instanceof String) {
                    String hex = (String) color;
                    if (!isHexColor(hex)) {
                        continue;
                    }
                    Object intensity = entry.opt("intensity");
                    Object finish = entry.opt("finish");
                    // Six hex digits always fit in an int without alpha: "#FF8000" gives 0xFF8000
                    // = 16744448.
                    makeup.put(key, new BertyConfig.Makeup(Integer.parseInt(hex.substring(1), 16),
                            intensity instanceof Number ? ((Number) intensity).floatValue() : 0f,
                            finish instanceof String ? (String) finish : null));
                }
            }
        }
        Object softlight = root.opt("softlight");
        return new Request(morph, makeup, softlight instanceof Number ? ((Number) softlight).floatValue() : 0f);
    }

    /** True for a {@code #RRGGBB} color. */
    private static boolean isHexColor(String value) {
        // Exactly "#" plus six hex digits in either case: "#1a2B3c" passes, "#abc" does not.
        if (value.length() != 7 || value.charAt(0) != '#') {
            return false;
        }
        for (int i = 1; i < 7; i++) {
            char c = value.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
                return false;
            }
        }
        return true;
    }

    /**
     * One parsed config request.
     */
    public static final class Request {
        final Map<String, Float> morph;
        final Map<String, BertyConfig.Makeup> makeup;
        final float softlight;

        public Request(Map<String, Float> morph, Map<String, BertyConfig.Makeup> makeup, float softlight) {
            this.morph = morph;
            this.makeup = makeup;
            this.softlight = softlight;
        }
    }
}
