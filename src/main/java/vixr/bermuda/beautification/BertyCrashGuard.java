package vixr.bermuda.beautification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.listeners.MediaUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vixr.bermuda.MyApplication;

// Detects a process that died with a native crash while a Berty start phase was running.
// enter() writes a marker (time, phase) and leave() removes it once the phase has finished.
// If the marker is still there on a later start, judgeMarker() looks for a native crash newer
// than the marker in ApplicationExitInfo (API 30+) and, if one is found, records a block tied to
// the current retry epoch. Below API 30 a leftover marker always blocks.
// shouldBlock() keeps the block until the retry epoch moves past the recorded one or the device
// is forced on.
public final class BertyCrashGuard {
    private static final String TAG = "[BMD] BertyCrashGuard";

    private static final String PREF_FILE = "berty_crash_guard";
    private static final String PREF_MARKER_TIME = "marker_time";
    private static final String PREF_MARKER_PHASE = "marker_phase";
    private static final String PREF_BLOCKED = "blocked";
    private static final String PREF_BLOCK_EPOCH = "block_epoch";
    private static final Object MARKER_LOCK = new Object();
    private static final Set<String> sEnteredPhases = new HashSet<>();
    /**
     * Read without the lock in leave() as a fast path, so it must stay volatile. It is checked
     * again under MARKER_LOCK before anything is written.
     */
    private static volatile boolean sMarkerArmed = false;
    /**
     * Guarded by the class lock of the synchronized static methods, not by MARKER_LOCK.
     */
    private static boolean sMarkerJudged = false;

    private BertyCrashGuard() {}

    private static SharedPreferences prefs(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    // Uses ApplicationExitInfo on API 30+; on older versions a leftover marker blocks unconditionally.
    private static void judgeMarker(Context context, SharedPreferences prefs, long blockEpoch) {
        // With no marker, nothing changes, including any block already recorded.
        if (!prefs.contains(PREF_MARKER_TIME)) return;

        long start = prefs.getLong(PREF_MARKER_TIME, 0);
        String phase = prefs.getString(PREF_MARKER_PHASE, "");
        // Starts true so that below API 30 a leftover marker counts as a crash.
        boolean crashed = true;
        String reasonsLog;

        if (Build.VERSION.SDK_INT >= 30) {
            boolean found = false;
            StringBuilder reasons = new StringBuilder();
            try {
                android.app.ActivityManager am = (android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    // A pid of 0 and a maxNum of 0 ask for the exit records of every process of
                    // this package, with no limit on the count.
                    List<android.app.ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0);
                    if (exits != null) {
                        for (android.app.ApplicationExitInfo exit : exits) {
                            // Only exits after the marker was written count.
                            if (exit.getTimestamp() < start) continue;
                            int reason = exit.getReason();
                            if (reason == android.app.ApplicationExitInfo.REASON_CRASH_NATIVE) found = true;
                            if (reasons.length() > 0) reasons.append(' ');
                            reasons.append(reason);
                        }
                    }
                }
            } catch (Throwable ignored) {}
            // If the query throws, found stays false, so on API 30+ a failed lookup never blocks.
            crashed = found;
            reasonsLog = (reasons.length() == 0) ? "none" : reasons.toString();
        } else {
            reasonsLog = "no_exit_info_api";
        }

        // The marker is removed whether or not a crash was found, so each marker is judged only
        // once.
        SharedPreferences.Editor editor = prefs.edit().remove(PREF_MARKER_TIME).remove(PREF_MARKER_PHASE);
        if (crashed) editor.putBoolean(PREF_BLOCKED, true).putLong(PREF_BLOCK_EPOCH, blockEpoch);
        editor.commit();

        if (crashed) MediaUtils.logDebug(TAG + ". block activated. phase: " + phase + ", exitReasons: " + reasonsLog);
    }

    // Arms the marker; each phase does so at most once per process.
    public static boolean enter(String phase) {
        synchronized (MARKER_LOCK) {
            // A repeated phase returns false and writes nothing. A phase can arm the marker only
            // once per process, even after leave().
            if (!sEnteredPhases.add(phase)) return false;
            // Set even when the preferences cannot be written, so leave() still runs its clearing
            // step.
            sMarkerArmed = true;
            try {
                SharedPreferences prefs = prefs(MyApplication.getAppContext());
                if (prefs != null) {
                    //noinspection ApplySharedPref
                    prefs.edit()
                         .putLong(PREF_MARKER_TIME, System.currentTimeMillis())
                         .putString(PREF_MARKER_PHASE, phase)
                         .commit();
                }
            } catch (Throwable ignored) {}
            return true;
        }
    }

    // Clears the marker once the guarded phase has finished without crashing.
    public static void leave() {
        if (!sMarkerArmed) return;
        synchronized (MARKER_LOCK) {
            if (!sMarkerArmed) return;
            // There is a single marker shared by all phases. A later enter() overwrites the time
            // and phase, and one leave() clears it.
            sMarkerArmed = false;
            try {
                SharedPreferences prefs = prefs(MyApplication.getAppContext());
                if (prefs != null) {
                    //noinspection ApplySharedPref
                    prefs.edit()
                         .remove(PREF_MARKER_TIME)
                         .remove(PREF_MARKER_PHASE)
                         .commit();
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Any error, or a missing context, returns false, meaning not blocked.
     */
    public static synchronized boolean shouldBlock(boolean forced, long retryEpoch) {
        try {
            SharedPreferences prefs = prefs(MyApplication.getAppContext());
            if (prefs == null) return false;
            boolean active = prefs.getBoolean(PREF_BLOCKED, false);
            if (forced) {
                // A forced device is never blocked, and any recorded block is dropped.
                if (active) clearBlock(prefs);
                return false;
            }
            if (!active) return false;
            // A retry epoch newer than the one recorded with the block lifts it.
            if (retryEpoch > prefs.getLong(PREF_BLOCK_EPOCH, 0)) {
                clearBlock(prefs);
                return false;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Judges the marker left by the previous process, at most once per process.
    public static synchronized void judgeMarker(long retryEpoch) {
        if (sMarkerJudged) return;
        try {
            Context applicationContext = MyApplication.getAppContext();
            SharedPreferences prefs = prefs(applicationContext);
            if (prefs == null) return;
            // Set only once the preferences exist, so a call made before the app context is
            // available can be retried.
            sMarkerJudged = true;
            judgeMarker(applicationContext, prefs, retryEpoch);
        } catch (Throwable ignored) {}
    }

    private static void clearBlock(SharedPreferences prefs) {
        //noinspection ApplySharedPref
        prefs.edit().remove(PREF_BLOCKED).remove(PREF_BLOCK_EPOCH).commit();
    }
}
