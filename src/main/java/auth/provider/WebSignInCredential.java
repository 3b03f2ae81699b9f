package auth.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzac;
import com.google.android.gms.internal.firebase_auth_api.zzajb;

import parcel.AnimationBase;

/**
 * A sign-in credential built on CallApi that holds a provider id together with optional tokens, a
 * secret, a pending token, a raw nonce and a wrapped zzajb. It can be copied and written to a
 * Parcel as fields 1 to 7, and its CREATOR, built as CredentialCreator(6), rebuilds it.
 */
public final class WebSignInCredential extends CallApi {

    public static final Parcelable.Creator<WebSignInCredential> CREATOR = new CredentialCreator(6);
    public final String providerId;
    public final String idToken;
    public final String accessToken;
    public final zzajb webCredential;
    public final String secret;
    public final String pendingToken;
    public final String rawNonce;

    public WebSignInCredential(String providerId, String idToken, String accessToken, zzajb webCredential, String secret, String pendingToken, String rawNonce) {
        // The provider id is the result of zzac.zzb, not the raw argument, and this applies both
        // in the constructor and when copy rebuilds the object.
        this.providerId = zzac.zzb(providerId);
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.webCredential = webCredential;
        this.secret = secret;
        this.pendingToken = pendingToken;
        this.rawNonce = rawNonce;
    }

    public static WebSignInCredential fromWebSignInCredential(zzajb webSignInCredential) {
        Preconditions.checkNotNull(webSignInCredential, "Must specify a non-null webSignInCredential");
        // Only the wrapped zzajb is set here. Every string field is null, including the provider
        // id that goes to zzac.zzb.
        return new WebSignInCredential(null, null, null, webSignInCredential, null, null, null);
    }

    @Override
    public final String getProviderId() {
        return this.providerId;
    }

    @Override
    public final AuthCredential copy() {
        // The copy refers to the same webCredential object, because the reference is passed to the
        // new instance rather than duplicated.
        return new WebSignInCredential(this.providerId, this.idToken, this.accessToken, this.webCredential, this.secret, this.pendingToken, this.rawNonce);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        AnimationBase.writeString(dest, 1, providerId, false);
        AnimationBase.writeString(dest, 2, idToken, false);
        AnimationBase.writeString(dest, 3, accessToken, false);
        // The wrapped object is written as a nested Parcelable under field id 4, with the caller's
        // flags passed along.
        AnimationBase.writeParcelable(dest, 4, webCredential, flags, false);
        AnimationBase.writeString(dest, 5, secret, false);
        AnimationBase.writeString(dest, 6, pendingToken, false);
        AnimationBase.writeString(dest, 7, rawNonce, false);
        AnimationBase.finishObject(header, dest);
    }
}
