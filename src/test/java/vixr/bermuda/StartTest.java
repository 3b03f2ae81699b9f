package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: MyApplication and MainActivity from the manifest, the page's handshake, deep links
 * (the app's scheme only), the back key, the lifecycle events, and the sign-in buttons of the splash
 * with no user signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class StartTest {

    @Test
    public void startsAndAnswersThePage() throws Exception {
        PageHost host = PageHost.start();
        assertTrue(host.activity.getApplication() instanceof MyApplication);
        View google = host.activity.findViewById(R.id.google_login_custom_button);
        assertEquals(View.VISIBLE, google.getVisibility());
        assertTrue(google.isShown());

        host.call("runFirstScript", "\"cb0\"");
        List<String> started = PageHost.take();
        // The nudity detector reports its model once it has loaded on its own thread (NudityTest).
        started.remove("AndroidHandler.OnSetObjectDetector(\"yolo_1\")");
        assertEquals(Arrays.asList("AndroidHandler.OnBeautiTypeUpdated(1)", "AndroidHandler.callback(\"cb0\", true)"), started);
        assertEquals("15", host.call("getOSVersion", ""));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("thebermuda://room/1")).putExtra("intent_uuid", "u1");
        host.controller.newIntent(link);
        PageHost.idle();
        assertEquals(Collections.singletonList("AndroidHandler.OnDeepLinkAction('thebermuda://room/1')"), PageHost.take());
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/room/1")));
        PageHost.idle();
        assertEquals(Collections.emptyList(), PageHost.take());
        // Only the page's own host stays in the web view; a host that merely begins the same way is foreign.
        assertFalse(app.bridge2.AppWebViewClient.isExternalUri(Uri.parse(MainActivity.baseUrl + "/room/1")));
        assertTrue(app.bridge2.AppWebViewClient.isExternalUri(Uri.parse("https://chat.ex/room/1")));
        // Camera and microphone go to the page's own origin only; a frame from another host is denied.
        android.webkit.WebChromeClient chrome = org.robolectric.Shadows.shadowOf(host.activity.webViewHolder.webView).getWebChromeClient();
        List<String> answers = new java.util.ArrayList<>();
        for (String origin : new String[] {MainActivity.baseUrl, "https://chat.ex"}) {
            chrome.onPermissionRequest(new android.webkit.PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                @Override public void grant(String[] resources) { answers.add("grant " + origin); }
                @Override public void deny() { answers.add("deny " + origin); }
            });
        }
        PageHost.idle();
        assertEquals(Arrays.asList("grant " + MainActivity.baseUrl, "deny https://chat.ex"), answers);

        // Once the page shows, it asks for the user's nick and photo and gets the back key.
        host.call("showWeb", "false");
        assertEquals(Arrays.asList("AndroidHandler.requestUserNick()", "AndroidHandler.requestUserPhoto()"), PageHost.take());
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        PageHost.idle();
        assertEquals(Collections.singletonList("dispatchKeyEvent: AndroidHandler.OnBackButtonPressed()"), PageHost.take());

        host.controller.pause().stop();
        PageHost.idle();
        assertEquals(Arrays.asList("AndroidHandler.MainActivity('onPause')", "AndroidHandler.MainActivity('onStop')"),
                PageHost.take());
    }

    @Test
    public void tooOldWebViewGetsTheDummyScreenAndTheUpdateDialog() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "55.0.2883.91";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageHost.idle();
        assertTrue(activity.findViewById(R.id.splashView).isShown());
        assertEquals(null, activity.webViewHolder);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
