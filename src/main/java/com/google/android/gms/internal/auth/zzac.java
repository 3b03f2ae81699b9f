/*
 * Sends the boolean zza to the account service as transaction 1 and sets a success result as soon
 * as that call returns, without waiting on any callback; createFailedResult wraps a failure status
 * in zzaj.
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

final class zzac extends e_2 {
    final boolean zza;

    public zzac(zzal outer, i_2 api, o_2 apiClient, boolean z) {
        super(api, apiClient);
        this.zza = z;
    }

    @Override
    public final t_2 createFailedResult(Status status) {
        return new zzaj(status);
    }

    @Override
    public final void doExecute(b_2 client) throws RemoteException {
        AccountService service = (AccountService) ((zzam) client).getService();
        boolean enabled = this.zza;
        zza proxy = (AccountServiceProxy) service;
        Parcel parcel = proxy.zza();
        // The boolean is the only payload written after the parcel obtained from proxy.zza().
        zzc.zzc(parcel, enabled);
        proxy.zzc(1, parcel);
        setResult(new zzaj(Status.e));
    }

    @Override
    public final void setResult(Object result) {
        // Bridging overload: an argument that is not a t_2 throws ClassCastException.
        setResult((t_2) result);
    }
}
