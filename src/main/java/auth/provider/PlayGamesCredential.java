/*
 * A credential holding a server auth code under provider id "playgames.google.com". It can be
 * copied and written to a Parcel as field 1, and its CREATOR, built as CredentialCreator(1),
 * rebuilds it.
 */
package auth.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;

import parcel.AnimationBase;

public final class PlayGamesCredential extends AuthCredential {

    public static final Parcelable.Creator<PlayGamesCredential> CREATOR =
            new CredentialCreator(1);

    public final String token;

    public PlayGamesCredential(String serverAuthCode) {
        Preconditions.e(serverAuthCode);
        // The field is named token, but it holds the serverAuthCode argument exactly as given,
        // after passing it to Preconditions.e.
        this.token = serverAuthCode;
    }

    @Override
    public final String getProviderId() {
        return "playgames.google.com";
    }

    @Override
    public final AuthCredential copy() {
        // Copying goes back through the constructor, so the stored code is passed to
        // Preconditions.e again.
        return new PlayGamesCredential(this.token);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        AnimationBase.writeString(dest, 1, token, false);
        AnimationBase.finishObject(header, dest);
    }
}
