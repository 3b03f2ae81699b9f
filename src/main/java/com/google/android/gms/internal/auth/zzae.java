/*
 * Sends the string zza to the account service as transaction 2 together with a zzad callback, so
 * no result is set here and the outcome arrives through that callback; createFailedResult yields a
 * zzai holding the failure status and a null second value.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.RemoteException;

import account.AccountService;
import account.AccountServiceProxy;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.b_2;
import com.google.android.gms.common.api.i_2;
import com.google.android.gms.common.api.internal.e_2;
import com.google.android.gms.common.api.o_2;
import com.google.android.gms.common.api.t_2;

final class zzae extends e_2 {
    final String zza;

    public zzae(zzal outer, i_2 api, o_2 apiClient, String str) {
        super(api, apiClient);
        this.zza = str;
    }

    @Override
    public final t_2 createFailedResult(Status status) {
        return new zzai(status, null);
    }

    @Override
    public final void doExecute(b_2 client) throws RemoteException {
        AccountService service = (AccountService) ((zzam) client).getService();
        zzad callback = new zzad(this);
        String value = this.zza;
        zza proxy = (AccountServiceProxy) service;
        Parcel parcel = proxy.zza();
        // The callback is written before the string; swapping the writes would change the order in
        // which the receiving side reads them.
        zzc.zze(parcel, callback);
        parcel.writeString(value);
        proxy.zzc(2, parcel);
    }

    @Override
    public final void setResult(Object result) {
        // Bridging overload: an argument that is not a t_2 throws ClassCastException.
        setResult((t_2) result);
    }
}
