/*
 * Applies one stored integer to a WebView passed in as the consumer's argument. Kind 0 sets the
 * visibility and any other kind sets the background color.
 */
package app.bridge2;

import android.webkit.WebView;

import java.util.function.Consumer;

public final class WebViewProperty implements Consumer {

    public final int kind;
    public final int value;

    /**
     * Takes the value first and the kind second, for example new WebViewProperty(4, 0) makes the
     * view INVISIBLE.
     */
    public WebViewProperty(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void accept(Object target) {
        WebView webView;
        switch(this.kind) {
            case 0:
                webView = (WebView) target;
                int visibility = this.value;
                webView.setVisibility(visibility);
                break;
            default:
                webView = (WebView) target;
                int color = this.value;
                webView.setBackgroundColor(color);
        }
    }
}
