/*
 * Binder interface for reporting changed table names, tagged with a callback id, to the
 * invalidation service.
 */
package app.bridge;

import android.os.IInterface;

public interface IInvalidationService extends IInterface {
    public static final String descriptor = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

    void broadcastInvalidation(int callbackId, String[] invalidatedTables);
}
