/*
 * Builds one shared RpcCall when the class is first loaded, with empty fields and a kind 0
 * MessageHandler on the main looper that points back at that same call.
 */
package app.bridge2;

import android.os.Looper;

import app.tasks.RpcCall;

public abstract class SharedStateHolder {

    public static final RpcCall instance;

    static {
        RpcCall call = new RpcCall();

        Object nullValue = null;

        call.cancelled = false;
        call.stream = nullValue;
        call.payload = (java.io.Serializable) nullValue;
        call.context = nullValue;

        call.handle = new MessageHandler(call, Looper.getMainLooper(), 0);

        instance = call;
    }
}
