/*
 * Reads GPU details cached in preferences, decides from remote config whether the renderer counts
 * for GPU passthrough, and reports both once as a JSON debug event. getRenderer loads the cache
 * lazily under a class lock and triggers the report only when a cached renderer was found.
 * isPassthroughRenderer and reportGpuInfo both go through getRenderer, and the shared reported
 * flag stops a second report.
 */
package app.listeners;

import android.os.Build;

import app.bridge2.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class GpuInfo {
    /**
     * Set once the preference lookup has been tried, even when it found nothing or failed, so
     * later calls skip it.
     */
    public static volatile boolean initialized = false;
    public static volatile String renderer = null;
    public static volatile String vendor = null;
    public static volatile String glVersion = null;
    /**
     * The first reportGpuInfo call flips this to true; every later call returns at once.
     */
    public static final AtomicBoolean reported = new AtomicBoolean(false);

    /**
     * Trims and lowercases the mode. Anything other than off, weak or all, including an empty
     * value, becomes weak, so " ALL " gives all and "fast" gives weak.
     */
    public static String getPassthroughMode() {
        final String lowerCase = RemoteConfigHolder.config.getString("gpu_passthrough_mode").trim().toLowerCase();
        if (!"off".equals(lowerCase) && !"weak".equals(lowerCase) && !"all".equals(lowerCase)) {
            return "weak";
        }
        return lowerCase;
    }

    public static String getRenderer() {
        if (!initialized) {
            boolean fromCache = false;
            // Double-checked locking: the volatile flag is tested again under the lock, so only
            // one thread reads preferences.
            synchronized (GpuInfo.class) {
                if (initialized) {
                    return renderer;
                }
                try {
                    final String string = PrefsHolder.Preferences.getString(null, "gpu_renderer", null, false);
                    if (string != null && !string.isEmpty()) {
                        renderer = string;
                        vendor = PrefsHolder.Preferences.getString(null, "gpu_vendor", null, false);
                        glVersion = PrefsHolder.Preferences.getString(null, "gpu_gl_version", null, false);
                        fromCache = true;
                    }
                } catch (final Throwable th) {
                    th.toString();
                }
                initialized = true;
            }
            // The report runs outside the lock, and only when a cached renderer was found.
            if (fromCache) {
                reportGpuInfo(true);
            }
        }
        return renderer;
    }

    public static boolean isPassthroughRenderer() {
        final String renderer = getRenderer();
        if (renderer == null) {
            return false;
        }
        final String lowerRenderer = renderer.toLowerCase();
        final String string = RemoteConfigHolder.config.getString("gpu_passthrough_renderers");
        final String rendererList;
        if (string.trim().isEmpty()) {
            rendererList = "GE8";
        } else {
            rendererList = string;
        }
        // Patterns are split on the pipe and lowercased, and the non-blank trimmed ones are packed
        // to the front of the array, so "Mali| GE8 |" gives mali and ge8.
        final String[] rendererPatterns = rendererList.toLowerCase().split("\\|");
        int max = 0;
        for (final String s : rendererPatterns) {
            if (!s.trim().isEmpty()) {
                rendererPatterns[max++] = s.trim();
            }
        }
        final String[] trimmedPatterns = new String[max];
        System.arraycopy(rendererPatterns, 0, trimmedPatterns, 0, max);
        for (int i = 0; i < max; i++) {
            // A plain substring test, so renderer "PowerVR Rogue GE8320" matches ge8.
            if (lowerRenderer.contains(trimmedPatterns[i])) {
                return true;
            }
        }
        return false;
    }

    public static void reportGpuInfo(final boolean fromCache) {
        // The flag is claimed before the event is built, so a nested call from getRenderer inside
        // isPassthroughRenderer returns here instead of reporting twice.
        if (!reported.compareAndSet(false, true)) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("renderer", renderer != null ? renderer : JSONObject.NULL);
            jsonObject.put("vendor", vendor != null ? vendor : JSONObject.NULL);
            jsonObject.put("glVersion", glVersion != null ? glVersion : JSONObject.NULL);
            jsonObject.put("mode", getPassthroughMode());
            jsonObject.put("weak", isPassthroughRenderer());
            final String mode = getPassthroughMode();
            // all forces active, off disables it, and weak leaves it to the renderer match.
            boolean active = true;
            if ("off".equals(mode)) {
                active = false;
            } else if (!"all".equals(mode)) {
                active = isPassthroughRenderer();
            }
            jsonObject.put("active", active);
            jsonObject.put("fromCache", fromCache);
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("osVersion", Build.VERSION.SDK_INT);
            DebugLog.log.emit("OnGpuInfo", jsonObject.toString());
        } catch (final Throwable th) {
            th.toString();
        }
    }
}
