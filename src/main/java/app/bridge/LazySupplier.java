/*
 * Computes a value chosen by kind on each call to invoke. Kind 1 gives true and kind 0 gives
 * ed.q.a. Kinds 2 and 3 look up SQLiteDatabase internals by reflection and return null if any
 * lookup step fails. Kind 5 throws the expedited-work error. Unknown kinds give a new d3.g_2(0).
 */
package app.bridge;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class LazySupplier implements sd.a_2 {
    public final int kind;

    public LazySupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Object result = null;
        switch (kind) {
            case 1:
                return true;
            case 2:
                try {
                    // getThreadSession is not public, so setAccessible is needed. Any failure,
                    // including the method not existing, leaves null.
                    Method method = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class<?>[0]);
                    method.setAccessible(true);
                    result = method;
                } catch (Throwable ignored) {}
                return result;
            case 3:
                try {
                    // Builds on the method held by m2.c_2.d and finds beginTransaction(int,
                    // SQLiteTransactionListener, int, CancellationSignal) on that method's return
                    // type. A null method or a failed lookup yields null.
                    Method method = (Method) ((ed.d_2) m2.c_2.d).getValue();
                    if (method != null) {
                        Class<?> retType = method.getReturnType();
                        if (retType != null) {
                            Class<?>[] parameterTypes = new Class<?>[4];
                            parameterTypes[0] = int.class;
                            parameterTypes[1] = SQLiteTransactionListener.class;
                            parameterTypes[2] = int.class;
                            parameterTypes[3] = CancellationSignal.class;
                            result = retType.getDeclaredMethod("beginTransaction", parameterTypes);
                        }
                    }
                } catch (Throwable ignored2) {

                }
                return result;
            case 4: {
                ArrayList<oe.c_2> result2 = new ArrayList<oe.c_2>(0);
                if (!result2.isEmpty()) {
                    result = result2;
                }
                if (result != null) {
                    oe.c_2[] output = result2.toArray(new oe.c_2[0]);
                    if (output != null) {
                        return output;
                    }
                }
                return qe.k_2.a;
            }
            case 5:
                throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
            case 0:
                return ed.q.a;
            default: return new d3.g_2(0);
        }
    }

    public LazySupplier(Object owner, int kind) {
        this.kind = kind;
    }

}
