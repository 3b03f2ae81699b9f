/*
 * Holds a provider id, a photo URL string and two flags, and keeps a parsed Uri of that string. It
 * is written to a Parcel, and its CREATOR, built as CredentialCreator(4), rebuilds it.
 */
package auth.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import model.ParcelableBase;
import parcel.AnimationBase;

public final class PhotoUrlInfo extends ParcelableBase {

    public static final Parcelable.Creator<PhotoUrlInfo> CREATOR =
            new CredentialCreator(4);

    public final String providerId;
    public final String photoUrlString;
    public final boolean enabled;
    public final boolean verified;
    public final Uri photoUri;

    public PhotoUrlInfo(boolean enabled, boolean verified, String providerId, String photoUrlString) {
        this.providerId = providerId;
        this.photoUrlString = photoUrlString;
        this.enabled = enabled;
        this.verified = verified;
        this.photoUri = TextUtils.isEmpty(photoUrlString) ? null : Uri.parse(photoUrlString);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        // Field ids start at 2 here, and photoUri is never written, so only the string form
        // travels in the Parcel.
        AnimationBase.writeString(dest, 2, providerId, false);
        AnimationBase.writeString(dest, 3, photoUrlString, false);
        // Each boolean goes out as a 4-byte field holding the int 1 or 0, using field ids 4 and 5.
        AnimationBase.writeHeader(dest, 4, 4);
        dest.writeInt(enabled ? 1 : 0);
        AnimationBase.writeHeader(dest, 5, 4);
        dest.writeInt(verified ? 1 : 0);
        AnimationBase.finishObject(header, dest);
    }
}
