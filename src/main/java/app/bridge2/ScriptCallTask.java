/*
 * Looks up one remote config value named by arg and hands it, with payload, to a DebugLog.log
 * callback. Mode 0 reads a long, defaulting to 0, and calls callbackLong; every other mode reads a
 * string and calls callback.
 */
package app.bridge2;

import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;

import java.util.regex.Pattern;

public final class ScriptCallTask implements Runnable {
    public final int mode;
    public final String arg;
    public final String payload;

    public ScriptCallTask(String arg, String payload, int mode) { this.mode = mode; this.arg = arg; this.payload = payload; }

    @Override public final void run() {
        final int mode = this.mode;
        final String payload = this.payload;
        final String arg = this.arg;
        switch (mode) {
            case 0: {
                Pattern pattern = RemoteConfigCache.truePattern;
                // A missing key gives 0.
                long id = RemoteConfigHolder.config.getLong(arg, 0L);
                DebugLog.log.callbackLong(id, payload);
                break;
            }
            default: {
                Pattern pattern = RemoteConfigCache.truePattern;
                String result = RemoteConfigHolder.config.getString(arg);
                DebugLog.log.callback(payload, result, true);
                break;
            }
        }
    }
}
