/*
 * Loads a fixed URL into the WebView it is given and then marks the owning holder as loaded.
 */
package app.bridge2;

import android.webkit.WebView;

import java.util.function.Consumer;

public final class UrlLoader implements Consumer {

    public final WebViewHolder owner;

    public final String url;

    public UrlLoader(WebViewHolder owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void accept(Object target) {
        WebViewHolder owner = this.owner;
        WebView webView = (WebView) target;
        webView.loadUrl(this.url);
        // The flag is set only after loadUrl returns, so an exception from loadUrl leaves it
        // false.
        owner.urlLoaded = true;
    }
}
