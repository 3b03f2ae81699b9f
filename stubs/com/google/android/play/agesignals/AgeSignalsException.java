// Stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsException: an age-signals error with its code.
package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public class AgeSignalsException extends ApiException {
    public AgeSignalsException(int errorCode) {
        super(new Status(errorCode, String.format(Locale.ROOT, "Age Signals Error(%d)", errorCode)));
    }

    public int getErrorCode() { return getStatusCode(); }
}
