// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewException: a review error with its ReviewErrorCode.
package com.google.android.play.core.review;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.play.core.review.model.ReviewErrorCode;

import java.util.Locale;

public class ReviewException extends ApiException {
    public ReviewException(int errorCode) {
        super(new Status(errorCode, String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode, name(errorCode))));
    }

    public int getErrorCode() { return getStatusCode(); }

    private static String name(int code) {
        switch (code) {
            case ReviewErrorCode.PLAY_STORE_NOT_FOUND: return "PLAY_STORE_NOT_FOUND";
            case ReviewErrorCode.INVALID_REQUEST: return "INVALID_REQUEST";
            case ReviewErrorCode.INTERNAL_ERROR: return "INTERNAL_ERROR";
            default: return "";
        }
    }
}
