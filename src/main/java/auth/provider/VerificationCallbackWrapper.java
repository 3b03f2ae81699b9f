/*
 * Wraps another set of verification callbacks and passes the code-sent, completed and timeout
 * events on unchanged. Failures are first checked against the shared ConfigSource and the phone
 * options. Some failures set a flag on the state and hand the state to FirebaseAuth.j instead of
 * reporting to the delegate, and all others reach the delegate.
 */
package auth.provider;

import android.text.TextUtils;

import app.util.AppException;

import auth.internal.PhoneAuthOptions;

import com.google.android.gms.internal.firebase_auth_api.zzaen;
import com.google.firebase.auth.FirebaseAuth;

public final class VerificationCallbackWrapper extends VerificationCallbacks {

    public final ConfigSource state;

    public final PhoneAuthOptions info;

    public final VerificationCallbacks delegate;

    public final FirebaseAuth auth;

    public VerificationCallbackWrapper(FirebaseAuth auth, ConfigSource state, PhoneAuthOptions info, VerificationCallbacks delegate) {
        this.state = state;
        this.info = info;
        this.delegate = delegate;
        this.auth = auth;

    }

    @Override
    public final void onCodeAutoRetrievalTimeOut(String verificationId) {
        delegate.onCodeAutoRetrievalTimeOut(verificationId);
    }

    @Override
    public final void onCodeSent(String verificationId, ResendToken token) {
        delegate.onCodeSent(verificationId, token);
    }

    @Override
    public final void onVerificationCompleted(PhoneAuthCredential credential) {
        delegate.onVerificationCompleted(credential);
    }

    @Override
    public final void onVerificationFailed(AppException exception) {
        // When zzaen.zza matches, the failure is not reported. Instead recaptchaRequired is set
        // and the state goes to FirebaseAuth.j.
        if (zzaen.zza(exception)) {
            state.recaptchaRequired = true;
            FirebaseAuth.j(state);
            return;
        }
        // Without a phone number in the options, the failure is always passed on, and the SMS
        // fallback test below is never reached.
        if (TextUtils.isEmpty(info.phoneNumber)) {
            exception.getMessage();
            delegate.onVerificationFailed(exception);
            return;
        }
        // All three conditions must hold for the SMS fallback: zzaen.zzb matches, auth.k().l() is
        // true, and the options carry no SMS code.
        if (zzaen.zzb(exception) && auth.k().l() && TextUtils.isEmpty(info.smsCode)) {
            state.smsFallback = true;
            FirebaseAuth.j(state);
            return;
        }
        exception.getMessage();
        delegate.onVerificationFailed(exception);
    }
}
