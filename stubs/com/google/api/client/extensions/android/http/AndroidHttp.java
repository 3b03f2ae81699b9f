// Stand-in for the Google API client's com.google.api.client.extensions.android.http.AndroidHttp:
// hands out the HttpURLConnection transport.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public final class AndroidHttp {
    private AndroidHttp() {
    }

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
