// Stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsManagerFactory. The signal
// comes from the Play Store's service, which is not here: with no Play Store the check fails with
// PLAY_STORE_NOT_FOUND, with one older than 82380000 with PLAY_STORE_VERSION_OUTDATED, else with
// API_NOT_AVAILABLE. It never makes up an age.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;
import com.google.android.play.core.standin.PlayStoreCheck;

public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {}

    public static AgeSignalsManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return request -> {
            long version = PlayStoreCheck.versionCode(app);
            int code = version < 0 ? AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND
                    : version < 82380000L ? AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED
                    : AgeSignalsErrorCode.API_NOT_AVAILABLE;
            return Tasks.forException(new AgeSignalsException(code));
        };
    }
}
