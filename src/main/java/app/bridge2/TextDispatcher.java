package app.bridge2;

import app.listeners.ValueListener;

/**
 * Answers the page's callbackId with the text it receives: kind 0 the signed-in profile
 * (getProfileString), kind 1 the FCM access token (getFCMAccessToken), kind 2 the result or error
 * message of sendFCM. Only the token, a short id-like value, goes with flag false.
 */
public final class TextDispatcher implements ValueListener {
    public final int kind;
    public final String callbackId;

    public TextDispatcher(String callbackId, int kind) {
        this.kind = kind;
        this.callbackId = callbackId;
    }

    @Override
    public final void onStart() {
        // The page is answered once, when the text arrives; nothing is sent before that.
    }

    @Override
    public final void onValue(Object it) {
        String text = it == null ? null : it.toString();
        switch (this.kind) {
            case 1:
                DebugLog.log.callback(this.callbackId, text, false);
                return;
            default:
                DebugLog.log.callback(this.callbackId, text, true);
                return;
        }
    }
}
