/*
 * Collects frame timings during video playback and emits them once as a JSON event. onDraw files
 * each draw into a beautified window or a plain window, each of which holds 150 render times and
 * 150 frame intervals. It also counts effective and low-rate beautified draws, and returns true
 * once 150 beautified draws have been seen. onPrepared keeps one prepare time per stage, indexed
 * by WARP, MASK, MAKEUP and SOFTLIGHT. report turns this into percentiles and setup details; after
 * it, onDraw and report do nothing. All state is static and unsynchronized.
 */
package vixr.bermuda.beautification;

import android.os.Build;
import android.os.SystemClock;

import app.bridge2.DebugLog;

import app.listeners.GpuInfo;

import java.util.Arrays;

import org.json.JSONObject;

public final class BertyPerf {

    public static final int WARP = 0;
    public static final int MASK = 1;
    public static final int MAKEUP = 2;
    public static final int SOFTLIGHT = 3;

    private static final String TAG = "[BMD] BertyPerf";

    private static final boolean DEBUG = false;

    private static final int SAMPLES = 150;

    /**
     * Gaps of one second or more are not counted as intervals.
     */
    private static final long MAX_INTERVAL_NS = 1_000_000_000L;

    /**
     * Ring buffers: draws and intervals keep counting past 150 and index modulo SAMPLES, so once a
     * buffer is full each sample overwrites the oldest. The 151st draw, for example, lands in slot
     * 0, and draws still reports the total seen.
     */
    public static final class Window {
        final long[] drawNs = new long[SAMPLES];

        final long[] intervalNs = new long[SAMPLES];

        int draws;

        int intervals;

        private Window() {
        }

        public void add(long renderNs, long intervalSampleNs) {
            drawNs[draws % SAMPLES] = renderNs;
            draws++;
            // A non-positive interval means there is none; onDraw passes -1 for this case.
            if (intervalSampleNs > 0) {
                intervalNs[intervals % SAMPLES] = intervalSampleNs;
                intervals++;
            }
        }
    }

    private static final Window sBerty = new Window();
    private static final Window sPlain = new Window();

    /**
     * -1 marks a stage not yet recorded, and ms reports it as -1.
     */
    private static final long[] sPrepareNs = {-1, -1, -1, -1};
    private static int sBeautiDraws;
    private static int sLowRateDraws;

    private static long sLastFrameNs;
    private static boolean sLastBerty;
    private static boolean sReported;

    /**
     * Counts measuredFps from 1 to 20 as low rate; 0 or below is treated as unmeasured. Only
     * beautified draws feed the return value, so plain frames never end collection.
     */
    public static boolean onDraw(boolean isVideo, long renderNs, boolean isBerty,
            boolean effective, int measuredFps) {
        if (sReported || !isVideo) {
            return false;
        }

        long now = SystemClock.elapsedRealtimeNanos();
        // No interval across a mode switch or after a long pause
        long interval = sLastFrameNs == 0 || sLastBerty != isBerty
                || now - sLastFrameNs >= MAX_INTERVAL_NS ? -1 : now - sLastFrameNs;
        sLastFrameNs = now;
        sLastBerty = isBerty;

        if (isBerty) {
            sBerty.add(renderNs, interval);
            if (effective) {
                sBeautiDraws++;
            }
            if (measuredFps > 0 && measuredFps <= 20) {
                sLowRateDraws++;
            }
        } else {
            sPlain.add(renderNs, interval);
        }
        return sBerty.draws >= SAMPLES;
    }

    /**
     * Stores the current clock minus elapsedNs, only on the first call for each id. id must be
     * 0..3 or the array access throws.
     */
    public static void onPrepared(int id, long elapsedNs) {
        if (sPrepareNs[id] < 0) {
            sPrepareNs[id] = SystemClock.elapsedRealtimeNanos() - elapsedNs;
        }
    }

    /**
     * Nearest-rank lookup at index length * pct / 100, clamped to the last element. With 150
     * samples, p90 reads index 135; with 3 samples, p50 reads index 1. An empty array gives -1.
     */
    private static long percentile(long[] sorted, int pct) {
        if (sorted.length == 0) {
            return -1;
        }
        return sorted[Math.min(sorted.length - 1, sorted.length * pct / 100)];
    }

    /**
     * Builds camelCase keys: ("plain", "draws") gives "plainDraws", and an empty role keeps the
     * stat name unchanged.
     */
    private static String key(String role, String stat) {
        if (role.isEmpty()) {
            return stat;
        }
        return role + Character.toUpperCase(stat.charAt(0)) + stat.substring(1);
    }

    /**
     * Copies only the filled slots, min(count, 150), so unused zero slots never enter the
     * percentiles. After wraparound the whole ring is copied, and sorting makes slot order
     * irrelevant.
     */
    private static void putWindow(JSONObject js, String role, Window window) throws Exception {
        js.put(key(role, "draws"), window.draws);
        long[] renderSorted =
                Arrays.copyOf(window.drawNs, Math.min(window.draws, SAMPLES));
        long[] intervalSorted =
                Arrays.copyOf(window.intervalNs, Math.min(window.intervals, SAMPLES));
        Arrays.sort(renderSorted);
        Arrays.sort(intervalSorted);
        js.put(key(role, "drawUsP50"), us(percentile(renderSorted, 50)));
        js.put(key(role, "drawUsP90"), us(percentile(renderSorted, 90)));

        js.put(key(role, "intervalUsP50"), us(percentile(intervalSorted, 50)));
    }

    /**
     * sReported is set before the JSON is built, so a failure while building still prevents a
     * second report, and the exception is swallowed. A null config reports all three features as
     * false, and a null path or renderer becomes JSON null.
     */
    public static void report(int beautiMode, int beautiType, boolean mBeautiStored,
            String configFilePath, BertyConfig config, int width, int height,
            int targetFps) {
        if (sReported) {
            return;
        }
        sReported = true;

        try {
            JSONObject js = new JSONObject();
            js.put("v", 1);

            putWindow(js, "", sBerty);

            putWindow(js, "plain", sPlain);
            js.put("beautiDraws", sBeautiDraws);
            js.put("lowRateDraws", sLowRateDraws);
            js.put("beautiMode", beautiMode);
            js.put("beautiType", beautiType);
            js.put("beautiStored", mBeautiStored);
            js.put("effect", configFilePath == null ? JSONObject.NULL : configFilePath);
            js.put("morph", config != null && config.hasMorph());
            js.put("makeup", config != null && config.hasMakeup());
            js.put("softlight", config != null && config.hasSoftlight());
            js.put("width", width);
            js.put("height", height);
            js.put("targetFps", targetFps);
            js.put("warpPrepareMs", ms(sPrepareNs[WARP]));
            js.put("maskPrepareMs", ms(sPrepareNs[MASK]));
            js.put("makeupPrepareMs", ms(sPrepareNs[MAKEUP]));
            js.put("softlightPrepareMs", ms(sPrepareNs[SOFTLIGHT]));
            String renderer = GpuInfo.getRenderer();
            js.put("renderer", renderer == null ? JSONObject.NULL : renderer);
            js.put("deviceModel", Build.MODEL);
            js.put("osVersion", Build.VERSION.SDK_INT);

            DebugLog.log.emit("OnBertyPerf", js.toString());
        } catch (Throwable e) {
        }
    }

    /**
     * The negative sentinel stays -1. Integer division truncates, so 1,999,999 ns gives 1 ms.
     */
    private static long ms(long ns) {
        return ns < 0 ? -1 : ns / 1_000_000;
    }

    private static long us(long ns) {
        return ns < 0 ? -1 : ns / 1_000;
    }

    private BertyPerf() {
    }
}
