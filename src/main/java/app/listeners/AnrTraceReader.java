package app.listeners;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Start-up and ANR diagnostics for the page (getBootTimeMs, getBootInfo, getAnrExitInfo).
 * enabled is the report-once flag the boot-time calls share: the first of them gets the numbers,
 * every later one gets -1 or null.
 */
public final class AnrTraceReader {

    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    /** The longest part of a trace that goes into the report. */
    private static final int MAX_TRACE_CHARS = 16 * 1024;

    private AnrTraceReader() {
    }

    /** Milliseconds from start to end, or 0 when end is unset or before start. */
    public static long positiveDelta(long start, long end) {
        if (start <= 0L || end <= 0L || end < start) {
            return 0L;
        }
        return end - start;
    }

    /**
     * Text report of the last exit of the app when it was an ANR (ApplicationExitInfo, API 30+):
     * time, importance, description and the start of the thread dump. Null when there is none or
     * the platform can't tell.
     */
    public static String buildAnrReport(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 30) {
            return null;
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return null;
            }
            List<ApplicationExitInfo> exits = manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
            if (exits == null || exits.isEmpty()) {
                return null;
            }
            ApplicationExitInfo info = exits.get(0);
            if (info.getReason() != ApplicationExitInfo.REASON_ANR) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("time: ").append(info.getTimestamp());
            sb.append("\nimportance: ").append(info.getImportance());
            sb.append("\ndescription: ").append(info.getDescription());
            String trace = null;
            try (InputStream in = info.getTraceInputStream()) {
                if (in != null) {
                    trace = MediaUtils.readToString(in);
                }
            }
            if (trace != null) {
                if (trace.length() > MAX_TRACE_CHARS) {
                    trace = trace.substring(0, MAX_TRACE_CHARS);
                }
                sb.append("\ntrace:\n").append(trace);
            }
            return sb.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
