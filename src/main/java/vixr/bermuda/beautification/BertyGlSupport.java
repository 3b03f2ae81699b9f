/*
 * Decides, once per process, whether the current GL context can run the effect passes. The context
 * must report an OpenGL ES 3 version string and must be able to use RG16F and RGBA16F half-float
 * textures as complete framebuffer color attachments. check runs that test under the class lock
 * and stores OK or UNSUPPORTED together with a reason. An UNKNOWN result arms a limited number of
 * retries, each started by onDrawFrame. Separately, markPassFailed sets per-feature bits that
 * passFailed reports. Storing a verdict and newly failing a feature both run the registered
 * listener.
 */
package vixr.bermuda.beautification;

import android.opengl.GLES20;
import android.opengl.GLES30;

import app.listeners.MediaUtils;

public final class BertyGlSupport {

    public static final String REASON_NO_ES3 = "no_es3";

    /**
     * Bit flags combined into sFailedFeatures, so each feature needs its own bit.
     */
    public static final int FEATURE_MORPH = 1;
    public static final int FEATURE_MAKEUP = 2;
    public static final int FEATURE_SOFTLIGHT = 4;

    private static final String TAG = "[BMD] BertyGlSupport";
    public static final String REASON_NO_HALF_FLOAT = "no_half_float";

    private static final int PROBE_SIZE = 4;
    /**
     * Bounds the glGetError loop so that drainErrors ends even if errors keep being reported.
     */
    private static final int MAX_ERROR_DRAIN = 16;

    /**
     * Values of sState; only UNKNOWN allows a later judgement.
     */
    public static final int UNKNOWN = 0;
    public static final int OK = 1;
    public static final int UNSUPPORTED = 2;

    private static volatile int sFailedFeatures;

    private static final int MAX_DRAW_RECHECKS = 3;

    private static volatile int sState = UNKNOWN;
    private static volatile boolean sRecheckPending;
    /**
     * Number of retries started by onDrawFrame; read and written only under the class lock.
     */
    private static int sDrawRechecks;
    private static volatile String sUnsupportedReason;
    private static volatile Runnable sListener;

    /**
     * The unlocked read of the volatile sState skips the lock once a verdict exists, and the
     * second read under the lock stops two threads from judging together. An UNKNOWN result
     * re-arms a retry while fewer than three have run, so after the first judgement onDrawFrame
     * can start at most three more. The listener runs outside the lock, and only when a verdict is
     * stored.
     */
    public static void check() {
        if (sState != UNKNOWN) {
            return;
        }
        synchronized (BertyGlSupport.class) {
            if (sState != UNKNOWN) {
                return;
            }
            int judged = judge();
            if (judged == UNKNOWN) {
                sRecheckPending = sDrawRechecks < MAX_DRAW_RECHECKS;
                return;
            }
            sState = judged;
            sRecheckPending = false;
        }
        notifyListener();
    }

    /**
     * Each glGetError call returns and clears one error flag. Reading until GL_NO_ERROR, or at
     * most 16 times, means the probe's own glGetError check sees only its own failure.
     */
    private static void drainErrors() {
        for (int i = 0; i < MAX_ERROR_DRAIN; i++) {
            if (GLES20.glGetError() == GLES20.GL_NO_ERROR) {
                break;
            }
        }
    }

    /**
     * Allocates a 4x4 half-float level-0 image in the given formats. The result is true only if
     * the allocation raised no GL error and the framebuffer, with this texture as color attachment
     * 0, is complete. The texture and framebuffer are left bound, and the caller restores
     * bindings.
     */
    private static boolean isRenderable(int texture, int framebuffer,
            int internalFormat, int format) {
        if (texture == 0 || framebuffer == 0) {
            return false;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Nearest filtering without mipmaps makes the single-level texture complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat,
                PROBE_SIZE, PROBE_SIZE, 0, format,
                GLES30.GL_HALF_FLOAT, null);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture, 0);
        return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    /**
     * Returns UNKNOWN when the version string is null or any GL call throws, so that a retry can
     * run later. Only a definite result records a reason.
     */
    private static int judge() {
        try {
            String version = GLES20.glGetString(GLES20.GL_VERSION);
            if (version == null) {
                return UNKNOWN;
            }
            if (!version.startsWith("OpenGL ES 3")) {
                sUnsupportedReason = REASON_NO_ES3;
                return UNSUPPORTED;
            }

            if (!probeHalfFloatTargets()) {
                sUnsupportedReason = REASON_NO_HALF_FLOAT;
                return UNSUPPORTED;
            }
            return OK;
        } catch (Throwable error) {
            return UNKNOWN;
        }
    }

    /**
     * Only the first failure of a feature bit is logged and notified. If any bit of feature is
     * already set, the call returns without adding the rest. For example, feature 3 after
     * FEATURE_MORPH has failed changes nothing.
     */
    public static void markPassFailed(int feature, String pass, String reason) {
        synchronized (BertyGlSupport.class) {
            if ((sFailedFeatures & feature) != 0) {
                return;
            }
            sFailedFeatures |= feature;
        }
        MediaUtils.logMessage(TAG, "pass failed. pass: " + pass + ", reason: " + reason);
        notifyListener();
    }

    /**
     * Exceptions from the listener are swallowed so that they cannot escape into check or
     * markPassFailed.
     */
    private static void notifyListener() {
        Runnable listener = sListener;
        if (listener != null) {
            try {
                listener.run();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Called every frame: the volatile read makes the usual no-retry case cheap. Under the lock,
     * the pending flag is claimed and the retry counted before check runs, so one armed retry
     * gives one judgement.
     */
    public static void onDrawFrame() {
        if (!sRecheckPending) {
            return;
        }
        synchronized (BertyGlSupport.class) {
            if (!sRecheckPending) {
                return;
            }
            sRecheckPending = false;
            sDrawRechecks++;
        }
        check();
    }

    /**
     * True if any bit of feature has been marked failed.
     */
    public static boolean passFailed(int feature) {
        return (sFailedFeatures & feature) != 0;
    }

    /**
     * Tests both texture formats on the same framebuffer; the second attachment replaces the first
     * on attachment 0. Errors are drained before and after, so the probe neither inherits earlier
     * errors nor leaves its own behind.
     */
    private static boolean probeHalfFloatTargets() {
        drainErrors();

        int[] savedBindings = new int[2];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedBindings, 0);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, savedBindings, 1);
        int[] textures = new int[2];
        int[] framebuffers = new int[1];
        try {
            GLES20.glGenTextures(2, textures, 0);
            GLES20.glGenFramebuffers(1, framebuffers, 0);
            if (!isRenderable(textures[0], framebuffers[0],
                    GLES30.GL_RG16F, GLES30.GL_RG)) {
                return false;
            }
            if (!isRenderable(textures[1], framebuffers[0],
                    GLES30.GL_RGBA16F, GLES20.GL_RGBA)) {
                return false;
            }
            return true;
        } finally {
            // Put back the caller's bindings and free the probe objects
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedBindings[0]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, savedBindings[1]);
            if (framebuffers[0] != 0) {
                GLES20.glDeleteFramebuffers(1, framebuffers, 0);
            }
            if (textures[0] != 0 || textures[1] != 0) {
                GLES20.glDeleteTextures(2, textures, 0);
            }

            drainErrors();
        }
    }

    public static void setListener(Runnable listener) {
        sListener = listener;
    }

    public static int state() {
        return sState;
    }

    public static String unsupportedReason() {
        // A reason is returned only together with an UNSUPPORTED verdict; otherwise the result is
        // null.
        return sState == UNSUPPORTED ? sUnsupportedReason : null;
    }

    private BertyGlSupport() {
    }
}
