/*
 * Applies one lifecycle step to a WebView given as the consumer's argument. Mode 0 resumes timers,
 * mode 1 requests focus if it is missing, and any other mode pauses timers.
 */
package app.bridge2;

import android.webkit.WebView;

import java.util.function.Consumer;

public final class WebViewLifecycleAction implements Consumer {

    public final int mode;

    public WebViewLifecycleAction(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object target) {
        switch(this.mode) {
            case 0:
                ((WebView) target).resumeTimers();
                break;
            case 1:
                WebView webView = (WebView) target;
                if(!webView.hasFocus()) {
                    webView.requestFocus();
                }
                break;
            default:
                ((WebView) target).pauseTimers();
        }

    }
}
