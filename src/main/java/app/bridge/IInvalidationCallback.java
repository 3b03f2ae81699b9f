/*
 * Binder interface for the Room multi-instance invalidation callback. Its descriptor is built by
 * turning each '$' into a dot.
 */
package app.bridge;

import android.os.IInterface;
import android.os.RemoteException;

public interface IInvalidationCallback extends IInterface {
    public static final String descriptor = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void onInvalidated(String[] stringArray) throws RemoteException;
}
