package codec;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.StandardIntegrityManager;

/**
 * Task continuations chosen by kind. Kind 1 is the page's getIntegrityToken: the prepared
 * integrity token provider is asked for a standard token, with no request hash.
 */
public final class TokenContinuation implements SuccessContinuation {

    public final int kind;

    public TokenContinuation(int kind) {
        this.kind = kind;
    }

    @Override
    public final Task then(Object result) {
        switch (this.kind) {
            case 1:
                StandardIntegrityManager.StandardIntegrityTokenProvider provider = (StandardIntegrityManager.StandardIntegrityTokenProvider) result;
                return provider.request(StandardIntegrityManager.StandardIntegrityTokenRequest.builder().build());
            default:
                throw new IllegalStateException("No continuation of kind " + this.kind);
        }
    }
}
