/*
 * Completion listener whose action code picks what happens when a video ends. Code 0 tells the
 * page script the movie ended and queues an AppTask on the activity's UI thread. Any other code
 * restarts the VideoView and makes it visible, so playback loops.
 */
package app.bridge2;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import app.tasks.AppTask;
import vixr.bermuda.MainActivity;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	public final int actionCode;
	public final KeyEvent.Callback view;

	public VideoCompletionListener(KeyEvent.Callback view, int actionCode) {
		this.actionCode = actionCode;
		this.view = view;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		switch (actionCode) {
			case 0:
				DebugLog.log.runScript("AndroidHandler.OnMoviePlay('end')", false);
				((MainActivity) view).runOnUiThread(new AppTask(this, 16));
				return;
			default: {
				VideoView videoView = (VideoView) view;
				videoView.start();
				videoView.setVisibility(View.VISIBLE);
			}
		}
	}
}
