// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewManagerFactory. The review
// service is in the Play Store: with no Play Store the request fails with PLAY_STORE_NOT_FOUND; with one,
// the flow is granted and launching it completes (as the real flow does, whether or not the user reviews).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.model.ReviewErrorCode;
import com.google.android.play.core.standin.PlayStoreCheck;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.i("PlayCore", "requestInAppReview (" + app.getPackageName() + ")");
                if (PlayStoreCheck.versionCode(app) < 0) {
                    Log.e("PlayCore", "Play Store app is either not installed or not the official version");
                    return Tasks.forException(new ReviewException(ReviewErrorCode.PLAY_STORE_NOT_FOUND));
                }
                return Tasks.forResult(new ReviewInfo(app.getPackageName()));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null) return Tasks.forException(new ReviewException(ReviewErrorCode.INVALID_REQUEST));
                return Tasks.forResult(null);
            }
        };
    }
}
