package app.cache;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import android.util.Log;
import app.listeners.PrefsHolder;

/**
 * kind fixes the type of target: 8 the InstallReferrerClient whose connection this listens to,
 * 28 the RtcCallSession whose remote tracks ReceiverPeer hands to TrackAttachTask (which reads
 * target).
 */
public final class CacheTask implements InstallReferrerStateListener {
    public final int kind;
    public final Object target;

    public CacheTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 8: on OK the store's referrer is kept under install_referrer_v2, which MyApplication
     * checks before connecting again and the page's getInstallReferrer reads. The connection is
     * closed whatever the answer.
     */
    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        InstallReferrerClient client = (InstallReferrerClient) this.target;
        try {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                ReferrerDetails details = client.getInstallReferrer();
                String referrer = details != null ? details.getInstallReferrer() : null;
                if (referrer != null) {
                    PrefsHolder.Preferences.putString("install_referrer_v2", referrer);
                }
            } else {
                Log.i("[BMD] InstallReferrer", "setup finished with " + responseCode);
            }
        } catch (Throwable th) {
            Log.w("[BMD] InstallReferrer", th);
        } finally {
            try {
                client.endConnection();
            } catch (Throwable th) {
                Log.w("[BMD] InstallReferrer", th);
            }
        }
    }

    /** Kind 8: a lost connection is not retried here; the next start connects again while no referrer is stored. */
    @Override
    public final void onInstallReferrerServiceDisconnected() {
        Log.i("[BMD] InstallReferrer", "service disconnected");
    }
}
