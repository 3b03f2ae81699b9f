/*
 * Animation listener that runs when the splash fade ends. It either marks the fragment loaded, so
 * a later video setup is skipped, or stops the videos if they were already prepared. It then shows
 * the webViewContainer and hides the faded view.
 */
package app.bridge2;

import android.view.View;
import android.view.animation.Animation;
import vixr.bermuda.R;

public final class VideoFadeListener implements Animation.AnimationListener {
	public final SplashFragment host;
	public final View view;

	public VideoFadeListener(SplashFragment splashFragment, View view) {
		this.host = splashFragment;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Holds the same fragment monitor as BackgroundTask's splash setup, so the videoReady
		// check and the video setup cannot interleave.
		synchronized (host) {
			SplashFragment splashFragment = host;
			if (!splashFragment.videoReady) {
				splashFragment.loaded = true;
			} else {
				SplashFragment.stopVideos(splashFragment);
			}
		}
		host.activity.findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
		this.view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
