// Stand-in for Play In-App Review's com.google.android.play.core.review.model.ReviewErrorCode.
package com.google.android.play.core.review.model;

public @interface ReviewErrorCode {
    int NO_ERROR = 0;
    int PLAY_STORE_NOT_FOUND = -1;
    int INVALID_REQUEST = -2;
    int INTERNAL_ERROR = -100;
}
