// Stand-in for com.adjust.sdk.AdjustConfig (Adjust attribution SDK): the app token,
// environment, log level and deferred deep link listener given to Adjust.initSdk.
package com.adjust.sdk;

import android.content.Context;

public final class AdjustConfig {
    private final Context context;
    private final String appToken;
    private final String environment;
    private LogLevel logLevel = LogLevel.INFO;
    private OnDeferredDeeplinkResponseListener deferredDeeplinkListener;

    /**
     * Accepts any app token and environment without the validity check that the Adjust SDK
     * performs.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        this.deferredDeeplinkListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public OnDeferredDeeplinkResponseListener getOnDeferredDeeplinkResponseListener() {
        return deferredDeeplinkListener;
    }
}
