// Stand-in for com.android.installreferrer.api.InstallReferrerClient (Play Install Referrer
// library), which binds to the Play Store's referrer service; no store runs here. The local
// source is the referrer a caller or a test hands to setStoreReferrer: with none, the
// connection finishes with SERVICE_UNAVAILABLE, as on a device without the store; with one, it
// finishes with OK and getInstallReferrer returns it. The answer comes on the main thread.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public final class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
        public static final int PERMISSION_ERROR = 4;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient();
        }
    }

    private static ReferrerDetails storeReferrer;

    private ReferrerDetails connectedReferrer;
    private boolean ready;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** The local stand-in for the store's answer: null means no store service. */
    public static synchronized void setStoreReferrer(ReferrerDetails details) {
        storeReferrer = details;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        final ReferrerDetails details;
        synchronized (InstallReferrerClient.class) {
            details = storeReferrer;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (details == null) {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
                return;
            }
            synchronized (this) {
                connectedReferrer = details;
                ready = true;
            }
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public synchronized ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return connectedReferrer;
    }

    public synchronized void endConnection() {
        ready = false;
        connectedReferrer = null;
    }
}
