/*
 * Describes one passkey by its credential id, name and display name. It is built from JSON and
 * written to a Parcel with field ids 1 to 3, and fromJsonArray turns a JSON array of such objects
 * into a zzah collection by way of the zzak builder. Its CREATOR, built as
 * ButtonClickListener(28), rebuilds it from a Parcel.
 */
package auth.provider;

import android.os.Parcel;
import android.os.Parcelable;

import common.ButtonClickListener;

import com.google.android.gms.internal.firebase_auth_api.zzah;
import com.google.android.gms.internal.firebase_auth_api.zzak;

import model.ParcelableBase;
import parcel.AnimationBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PasskeyInfo extends ParcelableBase {

    public static final Parcelable.Creator<PasskeyInfo> CREATOR = new ButtonClickListener(28);
    public final String credentialId;
    public final String name;
    public final String displayName;

    public PasskeyInfo(String credentialId, String name, String displayName) {
        this.credentialId = credentialId;
        this.name = name;
        this.displayName = displayName;
    }

    public static zzah fromJsonArray(JSONArray jsonArray) throws JSONException {
        // A null array and an empty array take the same path and return zzah.zzg() without
        // creating a builder. For example, a two-element array adds two PasskeyInfo objects in
        // index order and then returns the built result.
        if (jsonArray != null && jsonArray.length() != 0) {
            zzak passkeysBuilder = zzah.zzf();
            for (int i = 0; i < jsonArray.length(); i++) {
                // If any element is not a JSON object, getJSONObject throws a JSONException, and
                // the whole conversion stops there.
                JSONObject passkeyJson = jsonArray.getJSONObject(i);
                passkeysBuilder.zza(PasskeyInfo.fromJson(passkeyJson));
            }
            return passkeysBuilder.zza();
        }
        return zzah.zzg();
    }

    public static final PasskeyInfo fromJson(JSONObject jsonObject) throws JSONException {
        // All three keys are required, so a missing "credentialId", "name" or "displayName" makes
        // getString throw a JSONException.
        return new PasskeyInfo(jsonObject.getString("credentialId"), jsonObject.getString("name"), jsonObject.getString("displayName"));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = AnimationBase.beginObject(20293, dest);
        AnimationBase.writeString(dest, 1, credentialId, false);
        AnimationBase.writeString(dest, 2, name, false);
        AnimationBase.writeString(dest, 3, displayName, false);
        AnimationBase.finishObject(header, dest);
    }
}
