package app.webview;

/**
 * What WebViewHolder.createResult reads from a newly created web view: first is the WebView
 * version (a version.VersionInfo), second is the user agent string the page will see.
 */
public final class WebViewResult {
    public final Object first;
    public final Object second;

    public WebViewResult(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
