// Stand-in for Play Integrity's com.google.android.play.core.integrity.model.StandardIntegrityErrorCode (the codes the stand-in gives).
package com.google.android.play.core.integrity.model;

public @interface StandardIntegrityErrorCode {
    int NO_ERROR = 0;
    int API_NOT_AVAILABLE = -1;
    int PLAY_STORE_NOT_FOUND = -2;
    int NETWORK_ERROR = -3;
    int GOOGLE_SERVER_UNAVAILABLE = -12;
    int CLOUD_PROJECT_NUMBER_IS_INVALID = -16;
    int INTERNAL_ERROR = -100;
}
