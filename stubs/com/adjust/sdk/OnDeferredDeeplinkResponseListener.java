// Stand-in for com.adjust.sdk.OnDeferredDeeplinkResponseListener (Adjust attribution SDK): told
// of a deferred deep link; returning true asks the SDK to open it.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
