/*
 * Sends the Account zza to the account service as transaction 3 with a zzaf callback, which
 * delivers the result later; createFailedResult wraps a failure status in zzak.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;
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

final class zzag extends e_2 {
    final Account zza;

    public zzag(zzal outer, i_2 api, o_2 apiClient, Account account) {
        super(api, apiClient);
        this.zza = account;
    }

    @Override
    public final t_2 createFailedResult(Status status) {
        return new zzak(status);
    }

    @Override
    public final void doExecute(b_2 client) throws RemoteException {
        AccountService service = (AccountService) ((zzam) client).getService();
        zzaf callback = new zzaf(this);
        Account account = this.zza;
        zza proxy = (AccountServiceProxy) service;
        Parcel parcel = proxy.zza();
        // The callback precedes the account in the parcel, the same order zzae uses for its
        // callback and string.
        zzc.zze(parcel, callback);
        zzc.zzd(parcel, account);
        proxy.zzc(3, parcel);
    }

    @Override
    public final void setResult(Object result) {
        // Bridging overload: an argument that is not a t_2 throws ClassCastException.
        setResult((t_2) result);
    }
}
