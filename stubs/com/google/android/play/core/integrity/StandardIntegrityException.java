// Stand-in for Play Integrity's com.google.android.play.core.integrity.StandardIntegrityException: an integrity error with its code.
package com.google.android.play.core.integrity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public class StandardIntegrityException extends ApiException {
    public StandardIntegrityException(int errorCode, String message) {
        super(new Status(errorCode, String.format(Locale.ROOT, "Standard Integrity API error (%d): %s", errorCode, message)));
    }

    public int getErrorCode() { return getStatusCode(); }
}
