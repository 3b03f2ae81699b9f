/*
 * Binder endpoint for multi-instance invalidation. Clients register a callback under a database
 * name and get an integer id, unregister by id, and send table-name invalidations that go to the
 * other clients with the same name. The id counter service.a, the id-to-name map service.b and the
 * callback list service.c are updated here only while holding service.c's monitor.
 */
package app.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.MultiInstanceInvalidationService;

public final class InvalidationServiceStub extends Binder implements IInvalidationService {

    public final MultiInstanceInvalidationService service;

    public InvalidationServiceStub(final MultiInstanceInvalidationService service) {
        this.service = service;
        this.attachInterface(this, IInvalidationService.descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(
            final int code,
            final Parcel data,
            final Parcel reply,
            final int flags
    ) throws RemoteException {
        String descriptor = IInvalidationService.descriptor;
        // Codes from 1 to 16777215 are user calls and must carry this interface's token, or
        // enforceInterface throws.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(descriptor);
        }
        // This code is a descriptor query, answered with the descriptor string.
        if (code == 1598968902) {
            reply.writeString(descriptor);
            return true;
        }

        switch (code) {
            case 1: {
                final IInvalidationCallback invalidationCallback;
                {
                    // A binder from this process resolves to its local callback object, and a
                    // remote one is wrapped in a proxy.
                    final IBinder binder = data.readStrongBinder();
                    if (binder == null) {
                        invalidationCallback = null;
                    } else {
                        final IInterface queryLocalInterface = binder
                                .queryLocalInterface(IInvalidationCallback.descriptor);
                        if (queryLocalInterface != null && queryLocalInterface instanceof IInvalidationCallback) {
                            invalidationCallback = (IInvalidationCallback) queryLocalInterface;
                        } else {
                            final InvalidationCallbackProxy proxy = new InvalidationCallbackProxy();
                            proxy.remote = binder;
                            invalidationCallback = proxy;
                        }
                    }
                }
                // The reply is the new client id, or 0 when no name was sent or registration
                // failed.
                final int client = this.addClient(
                        invalidationCallback,
                        data.readString()
                );
                reply.writeNoException();
                reply.writeInt(client);
                return true;
            }
            case 2: {
                final IInvalidationCallback invalidationCallback2;
                {
                    final IBinder binder2 = data.readStrongBinder();
                    if (binder2 == null) {
                        invalidationCallback2 = null;
                    } else {
                        final IInterface queryLocalInterface2 = binder2
                                .queryLocalInterface(IInvalidationCallback.descriptor);
                        if (queryLocalInterface2 != null && queryLocalInterface2 instanceof IInvalidationCallback) {
                            invalidationCallback2 = (IInvalidationCallback) queryLocalInterface2;
                        } else {
                            final InvalidationCallbackProxy proxy2 = new InvalidationCallbackProxy();
                            proxy2.remote = binder2;
                            invalidationCallback2 = proxy2;
                        }
                    }
                }
                final int int1 = data.readInt();
                // A null callback binder fails here with a NullPointerException, after the id has
                // been read.
                invalidationCallback2.getClass();
                final MultiInstanceInvalidationService service = this.service;
                // Unregistering and dropping the name under one lock keeps broadcasts from seeing
                // a half-removed client.
                synchronized (service.c) {
                    service.c.unregister(invalidationCallback2);
                    final String s = (String) service.b.remove(
                            Integer.valueOf(
                                    int1
                            )
                    );
                }
                reply.writeNoException();
                return true;
            }
            case 3: {
                // No reply data is written for an invalidation.
                this.broadcastInvalidation(
                        data.readInt(),
                        data.createStringArray()
                );
                return true;
            }
        }

        return super.onTransact(
                code,
                data,
                reply,
                flags
        );
    }

    /**
     * Ids come from incrementing service.a under the list's lock. With a at 4, the client gets 5
     * and 5 maps to its name. If register refuses, which RemoteCallbackList does once killed, a
     * goes back to 4 and 0 is returned.
     */
    public final int addClient(
            final IInvalidationCallback callback,
            final String s
    ) {
        callback.getClass();
        if (s == null) {
            return 0;
        }
        final MultiInstanceInvalidationService service = this.service;
        synchronized (service.c) {
            final int a = service.a + 1;
            service.a = a;
            if (service.c.register(callback, a)) {
                service.b.put(a, s);
                return a;
            }
            --service.a;
            return 0;
        }
    }

    /**
     * An unknown sender id is ignored. Example: ids 1 and 2 are under "app.db" and 3 is under
     * "other.db"; when 1 sends ["users"], only 2 gets onInvalidated.
     */
    @Override
    public final void broadcastInvalidation(
            final int i,
            final String[] array
    ) {
        array.getClass();
        final MultiInstanceInvalidationService service = this.service;
        synchronized (service.c) {
            final String s = (String) service.b.get(i);
            if (s == null) {
                return;
            }
            final int beginBroadcast = service.c.beginBroadcast();
            try {
                // Notify every other client registered under the same database name.
                for (int j = 0; j < beginBroadcast; ++j) {
                    final Object broadcastCookie = service.c.getBroadcastCookie(j);
                    broadcastCookie.getClass();
                    final int intValue = (int) (Integer) broadcastCookie;
                    final String obj = (String) service.b.get(intValue);
                    if (i != intValue && s.equals(obj)) {
                        // A RemoteException from one client is swallowed so the rest are still
                        // notified.
                        try {
                            ((IInvalidationCallback) service.c.getBroadcastItem(j)).onInvalidated(array);
                        } catch (final RemoteException ex) {
                        }
                    }
                }
            } finally {
                // finishBroadcast must pair with beginBroadcast even after an exception, or the
                // next beginBroadcast throws.
                service.c.finishBroadcast();
            }
        }
    }
}
