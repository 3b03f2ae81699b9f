/*
 * An error that carries a developer-facing code alongside the message, and the subclasses pass
 * both straight through to it.
 */
package auth.provider;

import app.util.AppException;

import com.google.android.gms.common.internal.Preconditions;

public class AuthError extends AppException {


    /**
     * The code is set once at construction, while the message itself is held by the AppException
     * superclass.
     */
    public final String code;
    
    public AuthError(String developerErrorCode, String errorMessage) {
      
        super(errorMessage);

        Preconditions.e(developerErrorCode);

        code = developerErrorCode;

    }
}
