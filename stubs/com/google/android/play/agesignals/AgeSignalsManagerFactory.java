// Plain stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsManagerFactory. The
// signal comes from the Play Store's service, which is not here: with no Play Store the check fails with
// PLAY_STORE_NOT_FOUND, with one older than 82380000 with PLAY_STORE_VERSION_OUTDATED; a current store
// answers the user's status as unknown (4) with no age range. It never makes up an age.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;
import com.google.android.play.core.standin.PlayStoreCheck;

import java.util.Date;

public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {}

    public static AgeSignalsManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return request -> {
            long version = PlayStoreCheck.versionCode(app);
            if (version >= 82380000L) {
                return Tasks.forResult(new AgeSignalsResult() {
                    public Integer userStatus() { return 4; }
                    public Integer ageLower() { return null; }
                    public Integer ageUpper() { return null; }
                    public Date mostRecentApprovalDate() { return null; }
                    public String installId() { return null; }
                });
            }
            int code = version < 0 ? AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND : AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED;
            return Tasks.forException(new AgeSignalsException(code));
        };
    }
}
