/*
 * Runs one of two passes over lists held by a FirebaseAuth, and which pass runs is fixed by the
 * constructor used. The two-argument constructor selects mode 0, which walks auth.b and asks every
 * entry to load the current user. The single-argument constructor selects mode 1, which only
 * inspects auth.c. Because mode is final, one instance always repeats the same pass each time run
 * is called.
 */
package auth.provider;

import com.google.firebase.auth.FirebaseAuth;

import event.Observer;
import app.auth.CurrentUserLoader;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AuthRunnable implements Runnable {

    public final int mode;

    public final FirebaseAuth auth;

    public AuthRunnable(FirebaseAuth auth) {
        mode = 1;
        this.auth = auth;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Iterator iterator = auth.d.iterator();
                if (iterator.hasNext()) {
                    throw com.google.android.gms.internal.mlkit_common.a_2.g(iterator);
                }
                for (CallCallback listener : (CopyOnWriteArrayList<CallCallback>) auth.b)
                    ((CurrentUserLoader) listener).loadCurrentUser();
                return;
            default:
                iterator = auth.c.iterator();
                if (iterator.hasNext()) {
                    throw com.google.android.gms.internal.mlkit_common.a_2.g(iterator);
                }
        }
    }

    public AuthRunnable(FirebaseAuth auth, Observer observer) {
        this.mode = 0;
        this.auth = auth;

    }
}
