/*
 * Client proxy that sends onInvalidated over the remote binder as transaction 1, writing the
 * callback descriptor and the table names into a pooled Parcel.
 */
package app.bridge;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InvalidationCallbackProxy implements IInvalidationCallback {
    public IBinder remote;

    @Override
	public final IBinder asBinder() {
        return this.remote;
    }

    @Override
	public final void onInvalidated(String[] tables) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.'));
            _data.writeStringArray(tables);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the caller does not
            // wait.
            this.remote.transact(1, _data, null, 1);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            _data.recycle();
        }
    }
}
