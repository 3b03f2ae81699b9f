/*
 * Callback base in which every method throws UnsupportedOperationException, so a subclass must
 * override each method it expects to receive. zzf, zzg and zzh are final, so in any subclass a
 * call to them always throws; only zzb through zze can be replaced.
 */
package com.google.android.gms.internal.auth;

import android.os.RemoteException;

import callback.CallbackData;
import callback.ResponseData;
import callback.ResultData;

import com.google.android.gms.common.api.Status;

public class zzan extends zzas {
    @Override
    public void zzb(byte[] bytes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzc(CallbackData data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzd(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zze() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void zzf(Status status, ResultData result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void zzg(Status status, ResponseData response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void zzh(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
