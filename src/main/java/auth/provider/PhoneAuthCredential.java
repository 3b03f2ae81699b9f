/*
 * A phone sign-in credential that takes one of two forms. One form is a session id plus an SMS
 * code, and the other is a temporary proof plus a phone number. It reports provider id "phone",
 * copies itself through clone, and writes itself to a Parcel. Its CREATOR, built as
 * ButtonClickListener(29), rebuilds it from a Parcel.
 */
package auth.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import common.ButtonClickListener;

import com.google.android.gms.common.internal.Preconditions;

import parcel.AnimationBase;

public final class PhoneAuthCredential extends AuthCredential
        implements Cloneable {

    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR =
            new ButtonClickListener(29);
    public final String sessionInfo;
    public final String smsCode;
    public final String temporaryProof;
    /**
     * This is the only field that is not final, so it can change after construction, and clone
     * carries its current value into the copy.
     */
    public boolean verified;
    public final String phoneNumber;

    public PhoneAuthCredential(String verificationId, String smsCode,
                               String temporaryProof, String phoneNumber, boolean verified) {
        // At least one pair must be fully non-empty. For example, ("id", "123456", null, null,
        // false) meets the first pair, and (null, null, "proof", "+15550100", true) meets the
        // second. A credential holding only an SMS code meets neither pair.
        Preconditions.b(
                (!TextUtils.isEmpty(verificationId) && !TextUtils.isEmpty(smsCode))
                        || (!TextUtils.isEmpty(temporaryProof) && !TextUtils.isEmpty(phoneNumber)),
                "Cannot create PhoneAuthCredential without either sessionInfo + smsCode "
                        + "or temporary proof + phoneNumber.");
        this.sessionInfo = verificationId;
        this.smsCode = smsCode;
        this.temporaryProof = temporaryProof;
        this.verified = verified;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final Object clone() {
        return new PhoneAuthCredential(
                this.sessionInfo, this.smsCode, this.temporaryProof, this.phoneNumber, this.verified);
    }

    @Override
    public final String getProviderId() {
        return "phone";
    }


    @Override
    public final AuthCredential copy() {
        // copy delegates to clone, which rebuilds the object through the constructor, so the copy
        // has to pass the same pair check.
        return (PhoneAuthCredential) this.clone();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        AnimationBase.writeString(dest, 1, sessionInfo, false);
        AnimationBase.writeString(dest, 2, smsCode, false);
        // The field ids written are 1, 2, 4, 5 and 6, and whatever reads this Parcel must use the
        // same ids.
        AnimationBase.writeString(dest, 4, temporaryProof, false);
        // The boolean is written as a 4-byte field with id 5 and stored as an int, 1 for true and
        // 0 for false.
        AnimationBase.writeHeader(dest, 5, 4);
        dest.writeInt(verified ? 1 : 0);
        AnimationBase.writeString(dest, 6, phoneNumber, false);
        AnimationBase.finishObject(header, dest);
    }
}
