// Stand-in for Play Age Signals' com.google.android.play.agesignals.model.AgeSignalsErrorCode (the codes the stand-in gives).
package com.google.android.play.agesignals.model;

public @interface AgeSignalsErrorCode {
    int PLAY_STORE_NOT_FOUND = -2;
    int PLAY_STORE_VERSION_OUTDATED = -6;
}
