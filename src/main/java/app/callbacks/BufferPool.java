package app.callbacks;

import android.net.Uri;

import com.adjust.sdk.OnDeferredDeeplinkResponseListener;

import org.json.JSONObject;

import app.bridge2.DebugLog;
import android.util.Log;

/**
 * Kind 5 is Adjust's deferred deep link listener (MyApplication). The link goes to the page as
 * AndroidHandler.OnDeepLinkAction, queued like MainActivity's deep links until the page runs, and
 * false tells the SDK not to open it a second time as an intent.
 */
public final class BufferPool implements OnDeferredDeeplinkResponseListener {
    public final int kind;

    public BufferPool(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean launchReceivedDeeplink(Uri deeplink) {
        if (deeplink == null) {
            return false;
        }
        String link = deeplink.toString();
        Log.i("[BMD] MyApplication", "deferred deep link " + link);
        DebugLog.log.runScript("AndroidHandler.OnDeepLinkAction(" + JSONObject.quote(link) + ")", true);
        return false;
    }
}
