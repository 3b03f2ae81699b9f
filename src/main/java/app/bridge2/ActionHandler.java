/*
 * Relays each string value from a ValueListener source to DebugLog.log.callback, tagging it with
 * the stored payload and a boolean chosen from kind. onStart only reads kind and sends nothing.
 */
package app.bridge2;

import app.listeners.ValueListener;

/**
 * Forwards each received string to DebugLog.log.callback under payload. kind only chooses the
 * boolean flag that goes with it.
 */
public final class ActionHandler implements ValueListener {
    public final int kind;
    public final String payload;

    @Override
    public final void onStart() {
        int num = this.kind;
    }

    @Override
    public final void onValue(Object it) {
        // Any value that is not a String throws ClassCastException here.
        String str = (String) it;
        // Kind 0, kind 2 and any kind outside 0 to 3 pass true, while kinds 1 and 3 pass false.
        // For example, kind 3 with value "x" calls callback(payload, "x", false).
        switch (this.kind) {
            case 0:
                DebugLog.log.callback(this.payload, str, true);
                return;
            case 1:
                DebugLog.log.callback(this.payload, str, false);
                return;
            case 2:
                DebugLog.log.callback(this.payload, str, true);
                return;
            case 3:
                DebugLog.log.callback(this.payload, str, false);
                return;
            default:
                DebugLog.log.callback(this.payload, str, true);
                return;
        }
    }

    public ActionHandler(String str, int i) {
        this.kind = i;
        this.payload = str;
    }

    private final void noOp() {
    }

    private final void doNothing() {
    }

    private final void ignore() {
    }

    private final void skip() {
    }

    private final void idle() {
    }
}
