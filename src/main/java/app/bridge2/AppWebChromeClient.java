/*
 * WebView chrome client that supplies a blank 50 by 50 video poster, hands permission requests to
 * an AppTask on the main thread, returns true for every console message to mark it handled, and
 * ignores page titles.
 */
package app.bridge2;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.tasks.AppTask;
import vixr.bermuda.MyApplication;

public final class AppWebChromeClient extends WebChromeClient {
	@Override
	public Bitmap getDefaultVideoPoster() {
		return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		MyApplication.runOnMainThread(new AppTask(request, 11));
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		return;
	}
}
