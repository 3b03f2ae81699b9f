/*
 * Reacts to a prepared media player by reporting the event to the script side, then running an
 * AppTask with mode 15 on the activity's UI thread.
 */
package app.bridge2;

import android.media.MediaPlayer;

import app.tasks.AppTask;
import vixr.bermuda.MainActivity;

public final class MoviePreparedListener implements MediaPlayer.OnPreparedListener {

    public final MainActivity activity;

    public MoviePreparedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // The script call is made on the thread that delivers the prepared callback, before the UI
        // task is queued.
        DebugLog.log.runScript("AndroidHandler.OnMoviePlay('prepared')", false);
        AppTask task = new AppTask(this, 15);
        this.activity.runOnUiThread(task);
    }
}
