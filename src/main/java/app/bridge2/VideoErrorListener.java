/*
 * MediaPlayer error listener for the splash videos. On any error it shows the splash image and the
 * webViewContainer and hides the failed VideoView. Both mode values run identical steps.
 */
package app.bridge2;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;
import vixr.bermuda.R;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	public final int mode;
	public final SplashFragment host;
	public final VideoView videoView;

	public VideoErrorListener(SplashFragment fragment, VideoView videoView, int mode) {
		this.mode = mode;
		this.host = fragment;
		this.videoView = videoView;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		SplashFragment splashFragment;
		VideoView videoView = this.videoView;
		switch (mode) {
			case 0:
				splashFragment = host;
				splashFragment.splashImage.setVisibility(View.VISIBLE);
				splashFragment.activity.findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
				videoView.setVisibility(View.INVISIBLE);
				break;
			default:
				splashFragment = host;
				splashFragment.splashImage.setVisibility(View.VISIBLE);
				splashFragment.activity.findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
				videoView.setVisibility(View.INVISIBLE);
				break;
		}
		// Returning true marks the error handled, so the player does not also call its completion
		// listener.
		return true;
	}
}
