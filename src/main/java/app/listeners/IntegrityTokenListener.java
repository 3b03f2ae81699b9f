/*
 * Turns the result of a Play Integrity standard token request into a value for an ActionHandler.
 * On success the token string is delivered, and on failure null is delivered, both through
 * AuthResponder.deliverValue. The handler must therefore treat null as failure.
 */
package app.listeners;

import app.bridge2.ActionHandler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import app.response.AuthResponder;

public final class IntegrityTokenListener implements OnSuccessListener, OnFailureListener {
    public final ActionHandler callback;

    public IntegrityTokenListener(ActionHandler actionHandler) {
        this.callback = actionHandler;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception e) {
        AuthResponder authResponder = SharedPools.pool;
        ActionHandler actionHandler = this.callback;
        // getClass() throws NullPointerException if the shared pool is null, before anything is
        // delivered.
        authResponder.getClass();
        AuthResponder.deliverValue(actionHandler, null);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        StandardIntegrityManager.StandardIntegrityToken standardIntegrityToken = (StandardIntegrityManager.StandardIntegrityToken) obj;
        AuthResponder authResponder = SharedPools.pool;
        ActionHandler actionHandler = this.callback;
        String token = standardIntegrityToken.token();
        authResponder.getClass();
        AuthResponder.deliverValue(actionHandler, token);
    }
}
