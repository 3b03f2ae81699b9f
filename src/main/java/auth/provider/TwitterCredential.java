package auth.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;

import parcel.AnimationBase;

/**
 * A credential holding a token and a secret under provider id "twitter.com". It can be copied and
 * written to a Parcel as fields 1 and 2, and its CREATOR, built as CredentialCreator(3), rebuilds
 * it.
 */
public final class TwitterCredential extends AuthCredential {

    public static final Parcelable.Creator<TwitterCredential> CREATOR =
            new CredentialCreator(3);

    public final String token;
    public final String secret;

    public TwitterCredential(String token, String secret) {
        // Each value is passed to Preconditions.e before being stored, the token first and then
        // the secret.
        Preconditions.e(token);
        this.token = token;
        Preconditions.e(secret);
        this.secret = secret;
    }

    @Override
    public final String getProviderId() {
        return "twitter.com";
    }

    @Override
    public final AuthCredential copy() {
        // The copy repeats both constructor checks on the same values.
        return new TwitterCredential(this.token, this.secret);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        AnimationBase.writeString(dest, 1, token, false);
        AnimationBase.writeString(dest, 2, secret, false);
        AnimationBase.finishObject(header, dest);
    }
}
