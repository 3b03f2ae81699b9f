// Stand-in for Play Integrity's com.google.android.play.core.integrity.IntegrityManagerFactory. It gives no
// token by itself: tokens are signed by Google's integrity servers, which are not here. With no Play Store,
// preparing fails with PLAY_STORE_NOT_FOUND; with one, the provider is prepared and each token request
// fails with GOOGLE_SERVER_UNAVAILABLE.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.model.StandardIntegrityErrorCode;
import com.google.android.play.core.standin.PlayStoreCheck;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {}

    public static StandardIntegrityManager createStandard(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return request -> {
            if (request.cloudProjectNumber <= 0) {
                return Tasks.forException(new StandardIntegrityException(StandardIntegrityErrorCode.CLOUD_PROJECT_NUMBER_IS_INVALID, "The cloud project number is invalid."));
            }
            if (PlayStoreCheck.versionCode(app) < 0) {
                return Tasks.forException(new StandardIntegrityException(StandardIntegrityErrorCode.PLAY_STORE_NOT_FOUND, "No official Play Store app was found on the device."));
            }
            return Tasks.forResult(tokenRequest -> Tasks.forException(
                    new StandardIntegrityException(StandardIntegrityErrorCode.GOOGLE_SERVER_UNAVAILABLE, "Unknown internal Google server error.")));
        };
    }
}
