package app.webrtc;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Send-side video diagnostics of a call (the page's setSendDiagEnabled). While enabled, the
 * counters below are kept; RtcCallSession.dispose adds them to the peer stats as "sendDiag".
 * The one sink of this class counts the frames that reach the local video track.
 */
public final class VideoStatsSink implements VideoSink {
    public static boolean enabled = false;
    public static long startTimeMs = SystemClock.elapsedRealtime();
    public static Boolean trackSetResult = null;
    public static JSONObject latestStats = null;
    public static final AtomicInteger generation = new AtomicInteger();
    public static final AtomicLong drawCount = new AtomicLong();
    public static final AtomicLong zeroTimestampCount = new AtomicLong();
    public static final AtomicLong convertNullCount = new AtomicLong();
    public static final AtomicLong injectedCount = new AtomicLong();
    public static final AtomicLong injectDisposedCount = new AtomicLong();
    public static final AtomicLong injectUnhookedCount = new AtomicLong();
    public static final AtomicLong injectErrorCount = new AtomicLong();
    public static final AtomicLong trackFrameCount = new AtomicLong();
    public static final AtomicLong encodeOkCount = new AtomicLong();
    public static final AtomicLong encodeNoOutputCount = new AtomicLong();
    public static final AtomicLong encodeOtherCount = new AtomicLong();
    public static final AtomicLong encodedCount = new AtomicLong();

    private static final VideoStatsSink sink = new VideoStatsSink();
    private static VideoTrack track = null;

    private VideoStatsSink() {
    }

    /** Starts a new count: called for each new call and when the diagnostics are switched. */
    public static synchronized void reset() {
        startTimeMs = SystemClock.elapsedRealtime();
        trackSetResult = null;
        latestStats = null;
        drawCount.set(0L);
        zeroTimestampCount.set(0L);
        convertNullCount.set(0L);
        injectedCount.set(0L);
        injectDisposedCount.set(0L);
        injectUnhookedCount.set(0L);
        injectErrorCount.set(0L);
        trackFrameCount.set(0L);
        encodeOkCount.set(0L);
        encodeNoOutputCount.set(0L);
        encodeOtherCount.set(0L);
        encodedCount.set(0L);
        generation.incrementAndGet();
    }

    /** Applies a change of enabled: the counting sink follows the flag. */
    public static synchronized void apply() {
        reset();
        VideoTrack current = track;
        if (current == null) {
            return;
        }
        try {
            if (enabled) {
                current.addSink(sink);
            } else {
                current.removeSink(sink);
            }
        } catch (Throwable ignored) {
        }
    }

    /** The local video track changed: the counting sink moves to it. */
    public static synchronized void onTrackSet(VideoTrack newTrack) {
        VideoTrack previous = track;
        if (previous == newTrack) {
            return;
        }
        if (previous != null) {
            try {
                previous.removeSink(sink);
            } catch (Throwable ignored) {
            }
        }
        track = newTrack;
        if (newTrack != null && enabled) {
            try {
                newTrack.addSink(sink);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        if (!enabled) {
            return;
        }
        trackFrameCount.incrementAndGet();
        if (frame.getTimestampNs() == 0) {
            zeroTimestampCount.incrementAndGet();
        }
    }
}
