package webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * The package that provides the WebView implementation.
 */
public final class WebViewPackages {

    private WebViewPackages() {
    }

    /**
     * The current WebView package from API 26 (WebView.getCurrentWebViewPackage). Below 26 the
     * framework has no public call, so it gives null and MainActivity looks the known WebView
     * packages up by name instead.
     */
    public static PackageInfo getCurrentPackage(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return WebView.getCurrentWebViewPackage();
        }
        return null;
    }
}
