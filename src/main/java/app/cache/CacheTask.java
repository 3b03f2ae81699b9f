package app.cache;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import android.app.Activity;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.auth.GoogleProvider;
import app.bridge2.GoogleBillingManager;
import app.bridge2.MultiModeCallback;
import app.handlers.AuthError;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.SharedPools;

/**
 * kind fixes the type of target: 7 the GoogleBillingManager waiting for the remote config,
 * 8 the InstallReferrerClient whose connection this listens to, 19 the GoogleProvider whose
 * sign-in screen answers here, 28 the RtcCallSession whose remote tracks ReceiverPeer hands to
 * TrackAttachTask (which reads target).
 */
public final class CacheTask implements InstallReferrerStateListener, OnCompleteListener, ActivityResultCallback<ActivityResult> {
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

    /**
     * Kind 7: the remote config fetch the billing manager started has finished, whatever its
     * outcome; the billing client is created then, unless the manager was destroyed meanwhile.
     */
    @Override
    public final void onComplete(Task task) {
        GoogleBillingManager manager = (GoogleBillingManager) this.target;
        synchronized (manager) {
            if (manager.destroyed) {
                return;
            }
            manager.createBillingClient();
        }
    }

    /**
     * Kind 19: the Google sign-in screen closed. The provider may launch it again for a later
     * error. The waiting handler hears onStart when the screen was cancelled, onError when no
     * account came back, and otherwise the account is handled and the handler answered with the
     * provider's login (MultiModeCallback mode 2).
     */
    @Override
    public final void onActivityResult(ActivityResult result) {
        GoogleProvider provider = (GoogleProvider) this.target;
        AuthError handler;
        synchronized (provider) {
            handler = provider.pendingCallback;
            provider.pendingCallback = null;
            provider.signInStarted = false;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            SharedPools.pool.getClass();
            if (handler != null) {
                try {
                    handler.onStart();
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                }
            }
            return;
        }
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;
            provider.handleAccount(account, new MultiModeCallback(2, this, handler));
        } catch (Throwable th) {
            MediaUtils.logException(th);
            if (handler != null) {
                try {
                    handler.onError();
                } catch (Throwable th2) {
                    MediaUtils.logException(th2);
                }
            }
        }
    }
}
