/*
 * Runs the gate at most once per process and publishes the verdict through volatile statics that
 * other threads poll or learn of from the listener. start() schedules checkSwitch() for when the
 * remote config fetch finishes, or after RC_WAIT_MS at the latest. checkSwitch() judges the crash
 * marker and reads the switch; if the switch is on, it requests the GPU. Both checkSwitch() and
 * onGpuReady() call judgeIfReady(), which queues judge() on the pool once both flags are set.
 * judge() runs decide(), and decided() records the reason, the score lookup and the state, then
 * calls the listener.
 */
package vixr.bermuda.beautification;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.listeners.GpuInfo;
import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;
import app.listeners.SharedPools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

// Decides whether Berty may run on this device (PASS/FAIL): remote switch, blacklist,
// crash guard, GPU renderer and a device score looked up by model.
public final class BertyDeviceGate {
    private static final String TAG = "[BMD] BertyDeviceGate";

    /**
     * Keys read from RemoteConfigHolder.config.
     */
    private static final String RC_ENABLED = "bermuda_berty_enabled";
    private static final String RC_MINIMUM_SCORE = "berty_minimum_score";
    private static final String RC_BLACKLIST = "berty_blacklist";
    /**
     * Passed to BertyCrashGuard both when the crash marker is judged and when a recorded block is
     * checked, so raising it in the remote config lifts a block.
     */
    private static final String RC_RETRY_EPOCH = "berty_retry_epoch";

    // Used when the remote config has no minimum score.
    private static final long DEFAULT_MINIMUM_SCORE = 466;

    /**
     * The URL-encoded model name is appended to this base, and the system property
     * bermuda.score.url replaces the base when it is set.
     */
    private static final String SCORE_URL = "https://device-score.example/score/";
    /**
     * Connect and read each get this limit, so one attempt can spend about 6 s on those steps, and
     * two attempts plus SCORE_RETRY_DELAY_MS about 15 s.
     */
    private static final int TIMEOUT_MS = 3_000;
    private static final String SCORE_KEY = "multi_core_score";
    private static final long SCORE_RETRY_DELAY_MS = 3_000L;

    // Longest wait for the remote config fetch before the switch is checked anyway.
    private static final long RC_WAIT_MS = 10_000L;

    // What the blacklist entry for this model says.
    private static final int BLACKLIST_USAGE_NONE = 0;
    private static final int BLACKLIST_USAGE_FORCED = 1;
    private static final int BLACKLIST_USAGE_BLOCKED = 2;

    /**
     * sStarted limits start() to one run, sSwitchClaimed lets only the first caller of
     * checkSwitch() go on, and sJudgeClaimed queues judge() at most once.
     */
    private static final AtomicBoolean sStarted = new AtomicBoolean(false);
    private static final AtomicBoolean sSwitchClaimed = new AtomicBoolean(false);
    private static final AtomicBoolean sJudgeClaimed = new AtomicBoolean(false);

    /**
     * Written on different threads. judgeIfReady() queues the judgement only once both are true.
     */
    private static volatile boolean sSwitchOn = false;
    private static volatile boolean sGpuReady = false;
    private static volatile Runnable sRequestGpu = null;
    // PENDING, PASS or FAIL; read from other threads.
    private static volatile int sState = BertyDeviceGate.PENDING;
    // Reason of the FAIL verdict.
    private static volatile String sFailReason = null;
    /**
     * Set by decided(); scoreLookup() hides it while the state is PENDING.
     */
    private static volatile ScoreLookup sScoreLookup = null;
    /**
     * Run on the thread that reaches the verdict, which is a pool thread for both decided() paths.
     */
    private static volatile Runnable sListener = null;

    // Collected while judging; rendererKnown stays null until the renderer has been checked.
    public static final class Trace {
        /**
         * A score or minimum of -1 means the judgement never got that far.
         */
        boolean switchOn = false;
        Boolean rendererKnown = null;
        boolean forced = false;
        long score = -1;
        long minimum = -1;
        ScoreLookup scoreLookup = null;
    }

    public static final int PENDING = 0;
    public static final int PASS = 1;
    public static final int FAIL = 2;

    public static final String REASON_GPU = "gpu";
    public static final String REASON_GPU_UNKNOWN = "gpu_unknown";
    public static final String REASON_DISABLED = "disabled";

    private static final String REASON_BLACKLIST = "blacklist";
    private static final String REASON_CRASH_GUARD = "crash_guard";
    private static final String REASON_LOW_SCORE = "low_score";
    private static final String REASON_SCORE_FETCH_FAILED = "score_fetch_failed";
    private static final String REASON_NO_SCORE_OLD_OS = "no_score_old_os";
    private static final String REASON_JUDGE_ERROR = "judge_error";

    private BertyDeviceGate() {}

    /**
     * The blacklist is a JSON object keyed by model: true forces the model on and false blocks it.
     * A null string, malformed JSON, a missing key or a value that is not a boolean all give NONE.
     * For example, {"ABC-1": false} with model "ABC-1" gives BLOCKED.
     */
    private static int blacklistUsage(String blacklistJson, String model) {
        if (blacklistJson == null) return BLACKLIST_USAGE_NONE;
        try {
            JSONObject blacklist = new JSONObject(blacklistJson);
            if (!blacklist.has(model)) return BLACKLIST_USAGE_NONE;
            return blacklist.getBoolean(model) ? BLACKLIST_USAGE_FORCED : BLACKLIST_USAGE_BLOCKED;
        } catch (JSONException ignored) {
            return BLACKLIST_USAGE_NONE;
        }
    }

    // Runs on a pool thread; returns the FAIL reason or null for PASS.
    private static String decide(Trace trace) throws Exception {
        // The same model string serves as the blacklist key and as the score lookup path.
        final String model = Build.MODEL;
        RemoteConfigCache init = RemoteConfigHolder.config;
        final long minimum = init.getLong(RC_MINIMUM_SCORE, DEFAULT_MINIMUM_SCORE);
        trace.minimum = minimum;
        final String blacklistJson = init.getString(RC_BLACKLIST);

        // A blacklist entry either blocks the model or forces it on, skipping the score check.
        final int usage = blacklistUsage(blacklistJson, model);
        if (usage == BLACKLIST_USAGE_BLOCKED) {
            return REASON_BLACKLIST;
        }
        // A forced device still goes through the crash guard, which drops any block for it, and
        // through the renderer check.
        final boolean forced = usage == BLACKLIST_USAGE_FORCED;
        trace.forced = forced;

        // Both checks come before the score lookup, so a blocked device or a passthrough renderer
        // never sends a network request.
        if (BertyCrashGuard.shouldBlock(forced, init.getLong(RC_RETRY_EPOCH, 0L))) {
            return REASON_CRASH_GUARD;
        }

        if (GpuInfo.isPassthroughRenderer()) return REASON_GPU;

        final long score;
        // The exception from the second attempt ends up here; the attempts still reach the trace
        // through lookupScore's finally block.
        try {
            score = lookupScore(model, trace);
        } catch (Exception ignored) {
            return REASON_SCORE_FETCH_FAILED;
        }
        trace.score = score;

        // score=0 means the server has no score for this model; only unforced devices below API 28 fail then.
        if (score == 0) {
            if (!forced && Build.VERSION.SDK_INT < 28) return REASON_NO_SCORE_OLD_OS;
            return null;
        }

        if (forced) return null;

        // The comparison is strict: with the default minimum of 466, a score of 466 fails and 467
        // passes.
        return score > trace.minimum ? null : REASON_LOW_SCORE;
    }

    public static void setListener(Runnable listener) {
        sListener = listener;
    }
    public static boolean switchOn() {
        return sSwitchOn;
    }
    public static int state() {
        return sState;
    }

    /**
     * sFailReason is not cleared on PASS, so checking the state here keeps an old reason from
     * showing.
     */
    public static String failReason() {
        return (sState == FAIL) ? sFailReason : null;
    }

    /**
     * Describes one HTTP try. status stays -1 when no response code was read, and ms is measured
     * with elapsedRealtime.
     */
    public static final class ScoreAttempt {
        public final int attempt;
        public final boolean ok;
        public final String error; // network / timeout / http / parse / error
        public final String cause; // dns / connect_timeout / read_timeout / connect / ssl / io
        public final int status;
        public final long ms;
        public final String transport; // wifi / cellular / none / other

        public ScoreAttempt(int attempt, boolean ok, String error, String cause, int status, long ms, String transport) {
            this.attempt = attempt;
            this.ok = ok;
            this.error = error;
            this.cause = cause;
            this.status = status;
            this.ms = ms;
            this.transport = transport;
        }
    }

    /**
     * startedAtMs is wall-clock time, while each attempt's ms is a duration on the
     * elapsed-realtime clock.
     */
    public static final class ScoreLookup {
        public final long startedAtMs;
        public final ScoreAttempt[] attempts;

        public ScoreLookup(long startedAtMs, ScoreAttempt[] attempts) {
            this.startedAtMs = startedAtMs;
            this.attempts = attempts;
        }
    }

    /**
     * Can still be null after the verdict when judging stopped before the score lookup, for
     * example when the switch is off or the model is blacklisted.
     */
    public static ScoreLookup scoreLookup() {
        return (sState == PENDING) ? null : sScoreLookup;
    }

    /**
     * Labels are tried in the order none, wifi, cellular; an exception from either probe moves on
     * to the next label, and "other" is the fallback.
     */
    private static String transport() {
        Context context = MyApplication.getAppContext();
        if (!android.support.v4.media.session.NetworkChecks.isConnected(context)) return "none";
        try {
            if (android.support.v4.media.session.NetworkChecks.isConnectedVia(context, true)) return "wifi";
        } catch (Throwable ignored) {}
        try {
            if (android.support.v4.media.session.NetworkChecks.isConnectedVia(context, false)) return "cellular";
        } catch (Throwable ignored) {}
        return "other";
    }

    /**
     * Order matters: parse errors come first; then a status of 400 or more counts as http, even
     * though fetchScore raised it as an IOException; timeouts are tested before other IOExceptions
     * because SocketTimeoutException is one. For example, a 503 gives error "http", cause null and
     * status 503.
     */
    private static ScoreAttempt failedAttempt(int attempt, Exception E, boolean connected, int status, long ms, String transport) {
        String error;
        String cause = null;

        if (E instanceof JSONException) {
            error = "parse";
        } else if (status >= 400) {
            error = "http";
        } else if (E instanceof SocketTimeoutException) {
            error = "timeout";
            cause = connected ? "read_timeout" : "connect_timeout";
        } else if (E instanceof IOException) {
            error = "network";
            cause = (E instanceof UnknownHostException) ? "dns"
                    : ((E instanceof SSLException) ? "ssl"
                    : ((E instanceof ConnectException) ? "connect" : "io"));
        } else {
            error = "error";
        }

        return new ScoreAttempt(attempt, false, error, cause, status, ms, transport);
    }

    private static long fetchScore(String model, int attempt, List<ScoreAttempt> attempts) throws Exception {
        // elapsedRealtime keeps durations correct when the wall clock changes.
        long startedAt = SystemClock.elapsedRealtime();
        String transport = transport();
        int status = -1;
        boolean connected = false;
        HttpURLConnection conn = null;
        try {
            // URLEncoder uses form encoding, which turns spaces into '+'. Replacing these with %20
            // makes a valid path segment, so "ABC 1" becomes "ABC%201".
            String encoded = URLEncoder.encode(model, "UTF-8").replace("+", "%20");
            URL url = new URL(System.getProperty("bermuda.score.url", SCORE_URL) + encoded);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");

            conn.connect();
            // Set only after connect() returns, so a timeout before this point is reported as
            // connect_timeout and one after it as read_timeout.
            connected = true;
            status = conn.getResponseCode();
            if (status >= 400) throw new IOException("score " + status);

            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
            }

            JSONObject json = new JSONObject(sb.toString());
            // A response without the key yields 0, which decide() treats as the server having no
            // score.
            long score = json.has(SCORE_KEY) ? json.getLong(SCORE_KEY) : 0;
            attempts.add(new ScoreAttempt(attempt, true, null, null, status, SystemClock.elapsedRealtime() - startedAt, transport));
            return score;
        } catch (Exception E) {
            // Each attempt, successful or not, is added exactly once before the method returns or
            // rethrows.
            attempts.add(failedAttempt(attempt, E, connected, status, SystemClock.elapsedRealtime() - startedAt, transport));
            throw E;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // Fetches the score with one retry; the attempts are kept in the trace either way.
    private static long lookupScore(String model, Trace trace) throws Exception {
        // Recorded before the first attempt, so it covers the retry delay too.
        long startedAtMs = System.currentTimeMillis();
        List<ScoreAttempt> attempts = new ArrayList<>(2);
        try {
            try {
                return fetchScore(model, 1, attempts);
            } catch (Exception E) {
                try {
                    // Holds the pool thread for the delay.
                    Thread.sleep(SCORE_RETRY_DELAY_MS);
                } catch (InterruptedException interrupted) {
                    // Keep the interrupt and give up with the first failure.
                    Thread.currentThread().interrupt();
                    throw E;
                }
                // If this attempt fails, its exception propagates and the first one is dropped.
                return fetchScore(model, 2, attempts);
            }
        } finally {
            // Runs on success, failure and interrupt, so the trace always gets every attempt that
            // was made.
            trace.scoreLookup = new ScoreLookup(startedAtMs, attempts.toArray(new ScoreAttempt[0]));
        }
    }

    public static void start(Runnable requestGpu) {
        // Later calls are ignored, even ones with a different requestGpu.
        if (!sStarted.compareAndSet(false, true)) return;

        // Kept for checkSwitch(), which triggers GPU initialization only when the switch is on.
        sRequestGpu = requestGpu;

        // The switch is checked once the remote config fetch completes, or after RC_WAIT_MS at the latest.
        MainActivity mainActivity = MyApplication.mainActivity;
        if (mainActivity == null) {
            // Without an activity there is no fetch to wait for.
            SharedPools.pool.execute(BertyDeviceGate::checkSwitch, null);
            return;
        }
        RemoteConfigCache init = RemoteConfigHolder.config;
        // The fetch callback and the delayed post race each other; sSwitchClaimed lets the first
        // to arrive run, and the other becomes a no-op.
        init.fetch(mainActivity, task -> SharedPools.pool.execute(BertyDeviceGate::checkSwitch, null));
        SharedPools.pool.postDelayed(BertyDeviceGate::checkSwitch, RC_WAIT_MS);
    }

    /**
     * May be called before or after checkSwitch(); if the switch is not on yet, judgeIfReady()
     * does nothing and checkSwitch() judges later.
     */
    public static void onGpuReady() {
        sGpuReady = true;
        judgeIfReady();
    }

    private static void checkSwitch() {
        if (!sSwitchClaimed.compareAndSet(false, true)) return;

        // The crash marker is judged even when the switch turns out to be off.
        try {
            RemoteConfigCache init = RemoteConfigHolder.config;
            BertyCrashGuard.judgeMarker(init.getLong(RC_RETRY_EPOCH, 0L));
        } catch (Throwable ignored) {}

        boolean switchOn = false;
        try {
            RemoteConfigCache init = RemoteConfigHolder.config;
            // The trimmed value must match the true pattern; null or any other value leaves the
            // switch off.
            String value = init.getString(RC_ENABLED);
            if (value != null) {
                value = value.trim();
                if (RemoteConfigCache.truePattern.matcher(value).matches()) {
                    switchOn = true;
                } else if (RemoteConfigCache.falsePattern.matcher(value).matches()) {
                    switchOn = false;
                }
            }
        } catch (Throwable ignored) {
            // A failing config read leaves the switch off.
        }

        if (!switchOn) {
            // The verdict comes without a GPU request, and the empty trace reports switchOn false
            // and no score lookup.
            decided(REASON_DISABLED, new Trace());
            return;
        }

        // Set before sGpuReady is read, so if onGpuReady() runs at the same moment, at least one
        // of the two sees both flags; sJudgeClaimed keeps judge() to one run.
        sSwitchOn = true;

        if (sGpuReady) {
            judgeIfReady();
            return;
        }

        // GPU initialization is only requested when the switch is on; judging waits for onGpuReady().
        Runnable requestGpu = sRequestGpu;
        // With no GPU callback, judging proceeds at once.
        if (requestGpu == null) {
            onGpuReady();
        } else {
            try {
                requestGpu.run();
            } catch (Throwable ignored) {
                // Judge anyway if the GPU request cannot be made.
                onGpuReady();
            }
        }
    }

    private static void judge() {
        Trace trace = new Trace();
        trace.switchOn = true;

        String reason;
        try {
            // A null renderer fails with gpu_unknown before decide() runs, so the blacklist and
            // forced entries are never consulted.
            trace.rendererKnown = (GpuInfo.getRenderer() != null);
            reason = trace.rendererKnown ? decide(trace) : REASON_GPU_UNKNOWN;
        } catch (Throwable ignored) {
            // Any unexpected error fails the gate.
            reason = REASON_JUDGE_ERROR;
        }

        decided(reason, trace);
    }

    /**
     * The reason and score lookup are written before the volatile sState, so a reader that sees
     * PASS or FAIL also sees them. The listener runs last.
     */
    private static void decided(String reason, Trace trace) {
        if (reason != null) {
            sFailReason = reason;
        }

        sScoreLookup = trace.scoreLookup;

        sState = (reason == null) ? PASS : FAIL;

        Runnable listener = sListener;
        if (listener != null) listener.run();
    }

    private static void judgeIfReady() {
        if (sSwitchOn && sGpuReady && sJudgeClaimed.compareAndSet(false, true)) {
            // Judging does network I/O, so it runs on the pool.
            SharedPools.pool.execute(BertyDeviceGate::judge, null);
        }
    }
}
