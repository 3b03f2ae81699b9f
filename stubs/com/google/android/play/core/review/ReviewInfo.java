// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewInfo: a granted review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) { this.packageName = packageName; }
}
