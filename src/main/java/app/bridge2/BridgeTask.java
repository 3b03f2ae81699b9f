/*
 * A Runnable that answers a JavaScript bridge call. For actions 0 to 2, payload is the callback
 * id, and the answer is sent back through DebugLog.log.callback. Action 0 reports the notch,
 * status-bar and navigation-bar heights as JSON. Action 1 returns an ANR report built from the
 * application context. Action 2 returns a JSON array of locale tags. Any other action shows the
 * activity's video view and loads a video into it.
 */
package app.bridge2;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.json.JSONObject;

import app.listeners.AnrTraceReader;
import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public final class BridgeTask implements Runnable {

    public final AndroidWebViewJavascriptInterface bridge;
    public final String payload;
    public final int action;

    public BridgeTask(AndroidWebViewJavascriptInterface bridge, String payload, int action) {
        this.action = action;
        this.bridge = bridge;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                AndroidWebViewJavascriptInterface bridge = this.bridge;
                String callbackId = this.payload;

                MainActivity activity = bridge.activity;
                // If any height lookup or JSON step throws, payload stays null and the callback is
                // still sent with null.
                String payload = null;
                try {
                    JSONObject object = new JSONObject();
                    int notchHeight = activity.getNotchHeight2();
                    int statusBarHeight = activity.getStatusBarHeight();
                    int navigationBarHeight = activity.getNavigationBarHeight();
                    object.put("notch_height", notchHeight);
                    object.put("status_bar_height", statusBarHeight);
                    object.put("navigation_bar_height", navigationBarHeight);
                    payload = object.toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                DebugLog.log.callback(callbackId, payload, true);
                return;
            }
            case 1: {
                AndroidWebViewJavascriptInterface bridge = this.bridge;
                String callbackId = this.payload;

                String report = AnrTraceReader.buildAnrReport(bridge.activity.getApplicationContext());

                DebugLog.log.callback(callbackId, report, false);
                return;
            }
            case 2: {
                AndroidWebViewJavascriptInterface bridge = this.bridge;
                String callbackId = this.payload;

                String payload;
                MainActivity activity = bridge.activity;
                synchronized (activity) {
                    // speechMode is read while holding the activity's monitor. In speech mode a
                    // fixed JSON array of locale tags is returned; otherwise
                    // ActivityTracker.localesFor supplies the list.
                    if (activity.speechMode) {
                        payload = "[\"af-ZA\",\"am-ET\",\"ar-AE\",\"ar-BH\",\"ar-DZ\",\"ar-EG\",\"ar-IL\",\"ar-IQ\",\"ar-JO\",\"ar-KW\",\"ar-LB\",\"ar-MA\",\"ar-OM\",\"ar-PS\",\"ar-QA\",\"ar-SA\",\"ar-TN\",\"az-AZ\",\"bg-BG\",\"bn-BD\",\"bn-IN\",\"ca-ES\",\"cs-CZ\",\"da-DK\",\"de-DE\",\"el-GR\",\"en-AU\",\"en-CA\",\"en-GB\",\"en-GH\",\"en-IE\",\"en-IN\",\"en-KE\",\"en-NG\",\"en-NZ\",\"en-PH\",\"en-SG\",\"en-TZ\",\"en-US\",\"en-ZA\",\"es-AR\",\"es-BO\",\"es-CL\",\"es-CO\",\"es-CR\",\"es-DO\",\"es-EC\",\"es-ES\",\"es-GT\",\"es-HN\",\"es-MX\",\"es-NI\",\"es-PA\",\"es-PE\",\"es-PR\",\"es-PY\",\"es-SV\",\"es-US\",\"es-UY\",\"es-VE\",\"eu-ES\",\"fa-IR\",\"fi-FI\",\"fr-CA\",\"fr-FR\",\"gl-ES\",\"gu-IN\",\"he-IL\",\"hi-IN\",\"hr-HR\",\"hu-HU\",\"hy-AM\",\"id-ID\",\"il-PH\",\"is-IS\",\"it-IT\",\"ja-JP\",\"jv-ID\",\"ka-GE\",\"km-KH\",\"kn-IN\",\"ko-KR\",\"lo-LA\",\"lt-LT\",\"lv-LV\",\"ml-IN\",\"mr-IN\",\"ms-MY\",\"nb-NO\",\"ne-NP\",\"nl-NL\",\"nt-HK\",\"pl-PL\",\"pt-BR\",\"pt-PT\",\"ro-RO\",\"ru-RU\",\"si-LK\",\"sk-SK\",\"sl-SI\",\"sr-RS\",\"su-ID\",\"sv-SE\",\"sw-KE\",\"sw-TZ\",\"ta-IN\",\"ta-LK\",\"ta-MY\",\"ta-SG\",\"te-IN\",\"th-TH\",\"tr-TR\",\"uk-UA\",\"ur-IN\",\"ur-PK\",\"vi-VN\",\"zh-HK\",\"zh-TW\",\"zu-ZA\"]";
                    }
                    else {
                        payload = ActivityTracker.localesFor(activity);
                    }
                }

                DebugLog.log.callback(callbackId, payload, true);
                return;
            }
        }

        AndroidWebViewJavascriptInterface bridge = this.bridge;
        String callbackId = this.payload;
        MainActivity activity = bridge.activity;
        // The view is made visible and focused before its source is set.
        activity.movieView.setVisibility(View.VISIBLE);
        activity.movieView.requestFocus();

        if (callbackId != null && !callbackId.equals("")) {
            activity.movieView.setVideoURI(Uri.parse(callbackId));
        }
        else {
            String path = "android.resource://" + activity.getPackageName() + "/" + R.raw.pr_presentation;
            VideoView videoView = activity.movieView;
            videoView.setVideoURI(Uri.parse(path));
        }
    }
}
