/*
 * Checks that WebViewPackages.getCurrentPackage returns what Robolectric's ShadowWebView reports
 * as the current WebView package: null while none is set, and afterwards the PackageInfo given to
 * setCurrentWebViewPackage, matched here by its versionName.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebViewPackagesTest {

    @Test
    public void theCurrentWebViewPackageIsTheFrameworks() {
        // This assertion has to come before setCurrentWebViewPackage, because the shadow starts
        // with no package set.
        assertNull(WebViewPackages.getCurrentPackage(RuntimeEnvironment.getApplication()));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(info);
        assertEquals("120.0.6099.230", WebViewPackages.getCurrentPackage(RuntimeEnvironment.getApplication()).versionName);
    }
}
