/*
 * A credential holding a single token under provider id "github.com". It can be copied and written
 * to a Parcel, and its CREATOR, built as ButtonClickListener(26), rebuilds it from a Parcel.
 */
package auth.provider;

import android.os.Parcel;
import android.os.Parcelable;

import common.ButtonClickListener;

import com.google.android.gms.common.internal.Preconditions;

import parcel.AnimationBase;

public final class GithubCredential extends AuthCredential {

    public static final Parcelable.Creator<GithubCredential> CREATOR = new ButtonClickListener(26);
    public final String token;

    public GithubCredential(String token) {
        Preconditions.e(token);
        this.token = token;
    }

    @Override
    public final String getProviderId() {
        return "github.com";
    }

    @Override
    public final AuthCredential copy() {
        // The copy is built through the constructor, so the token is passed to Preconditions.e
        // again.
        return new GithubCredential(this.token);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        // Field 1 is the only field written, so a reader expects exactly this one id.
        AnimationBase.writeString(dest, 1, token, false);
        AnimationBase.finishObject(header, dest);
    }
}
