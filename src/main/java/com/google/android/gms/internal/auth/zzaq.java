/*
 * Parcelable holding one required string and a version code that is always 1, written as two
 * numbered fields inside an object header.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import base.AnimationBase;

import com.google.android.gms.common.internal.v_2;

import parcelable.ParcelableBase;

public final class zzaq extends ParcelableBase {
    public static final Parcelable.Creator<zzaq> CREATOR = new zzar();
    final int zza;
    public final String zzb;

    public zzaq(String str) {
        this(1, str);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned position lets finishObjectHeader complete the header once both fields are
        // written; field 1 is the int version with a 4-byte size and field 2 is the string.
        int m0 = AnimationBase.beginObjectHeader(20293, parcel);
        int versionCode = this.zza;
        AnimationBase.writeHeader(parcel, 1, 4);
        parcel.writeInt(versionCode);
        AnimationBase.writeString(parcel, 2, this.zzb, false);
        AnimationBase.finishObjectHeader(m0, parcel);
    }

    public zzaq(int i, String str) {
        // The int argument is ignored, so zza is 1 for both constructors.
        this.zza = 1;
        v_2.h(str);
        this.zzb = str;
    }
}
