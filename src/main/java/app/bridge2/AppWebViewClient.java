/*
 * WebView client that keeps navigation to the app's base host inside the WebView and serves some
 * same-host paths from bundled assets. It holds the activity only weakly, so once the activity is
 * gone the interception and error hooks fall back to default behavior. Page starts notify the
 * beautification bridge. Load errors stop a retrying load and are logged to analytics with the
 * host and the error code.
 */
package app.bridge2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import app.listeners.AnalyticsHolder;
import vixr.bermuda.MainActivity;
import vixr.bermuda.beautification.BertyBridge;

public final class AppWebViewClient extends WebViewClient {
	/**
	 * Weak so the client does not keep a finished activity alive; every use must handle get()
	 * returning null.
	 */
	public final WeakReference activityRef;

	public AppWebViewClient(MainActivity activity) {
		activityRef = new WeakReference(activity);
	}

	/**
	 * A URI counts as external when it has no host, or when its host differs, ignoring case, from
	 * the host of MainActivity.baseUrl. Only hosts are compared, so http and https links to the
	 * base host are both internal. If baseUrl itself has no host, equalsIgnoreCase(null) is false
	 * and every URI is external.
	 */
	public static boolean isExternalUri(Uri uri) {
		String host = uri.getHost();
		String baseHost = Uri.parse(MainActivity.baseUrl).getHost();
		return host == null || !host.equalsIgnoreCase(baseHost);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		BertyBridge.getInstance().onPageStarted();
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		// Any throwable raised while reporting is printed and swallowed, so this callback does not
		// throw back into the WebView.
		try {
			MainActivity activity = (MainActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			RetryDialogController retryDialog = activity.webLoader;
			// While the retry controller is in its retrying phase, the failed load is stopped;
			// outside that phase the error is only logged.
			if (retryDialog != null && retryDialog.retrying) {
				view.stopLoading();
			}
			Bundle params = new Bundle();
			params.putString("host", request.getUrl().getHost());
			params.putInt("error", error.getErrorCode());
			AnalyticsHolder.analytics.logEvent(params, "webview_network_error");
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The default implementation cancels the load on a certificate error.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		MainActivity activity;
		String assetPath;
		String mimeType;
		if ((activity = (MainActivity) activityRef.get()) == null) {
			return super.shouldInterceptRequest(view, request);
		}
		// Only requests to the base host are candidates for assets; external URLs get the default
		// network handling.
		if (!isExternalUri(uri)) {
			String path = uri.getPath();
			if (path == null) {
				return super.shouldInterceptRequest(view, request);
			}
			// Static site resources are served from the bundled assets
			if (path.startsWith("/images") || path.startsWith("/fonts") || path.startsWith("/share")) {
				// The URL path maps straight into the assets folder under public; for example,
				// /fonts/a.woff2 opens public/fonts/a.woff2.
				assetPath = "public" + path;
				try {
					// Font, script and SVG extensions get fixed MIME types; any other extension is
					// looked up in the platform map, which may return null.
					String extension = MimeTypeMap.getFileExtensionFromUrl(path);
					if (extension != null) {
						switch (extension) {
							case "woff2":
								try {
									mimeType = "application/font-woff2";
								} catch (Throwable th) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
							case "eot":
								try {
									mimeType = "application/vnd.ms-fontobject";
								} catch (Throwable th2) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
							case "js":
								try {
									mimeType = "text/javascript";
								} catch (Throwable th3) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
							case "svg":
								try {
									mimeType = "image/svg+xml";
								} catch (Throwable th4) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
							case "ttf":
								try {
									mimeType = "application/x-font-ttf";
								} catch (Throwable th5) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
							case "woff":
								try {
									mimeType = "application/font-woff";
								} catch (Throwable th6) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
							default:
								try {
									mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
								} catch (Throwable th7) {
									return super.shouldInterceptRequest(view, request);
								}
								break;
						}
					} else {
						mimeType = null;
					}
					if (mimeType == null) {
						// With no known type, the request's Accept header is used as the response
						// type as it stands, and it may itself be null or list several types.
						mimeType = request.getRequestHeaders().get("Accept");
					}
					// Opening the asset throws when the file is absent, and the catch below then
					// lets the WebView fetch the URL over the network instead.
					return new WebResourceResponse(mimeType, "utf-8", activity.getApplicationContext().getResources().getAssets().open(assetPath));
				} catch (Throwable th8) {
					return super.shouldInterceptRequest(view, request);
				}
			}
		}
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// Returning true stops the WebView from loading the URL itself, so external links do
			// not load in it while same-host links load normally; a parse failure lets the load
			// proceed.
			return isExternalUri(Uri.parse(url));
		} catch (Throwable th) {
			return false;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		try {
			// The same host rule applies to the request-based overload.
			return isExternalUri(request.getUrl());
		} catch (Throwable th) {
			return false;
		}
	}
}
