/*
 * Keeps client callbacks and, when a client's process dies, removes that client's name from
 * service.b by the Integer cookie that InvalidationServiceStub.addClient registered it with.
 */
package app.bridge;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

public final class ClientCallbackList extends RemoteCallbackList {

    public final MultiInstanceInvalidationService service;

    public ClientCallbackList(final MultiInstanceInvalidationService service) {
        this.service = service;
    }

    @Override
    public final void onCallbackDied(final IInterface callback, final Object cookie) {
        ((IInvalidationCallback) callback).getClass();
        cookie.getClass();
        service.b.remove((Integer) cookie);
    }
}
