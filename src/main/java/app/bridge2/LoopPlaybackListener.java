/*
 * Restarts a finished MediaPlayer from position 0, so the media plays in an endless loop.
 */
package app.bridge2;

import android.media.MediaPlayer;

public final class LoopPlaybackListener implements MediaPlayer.OnCompletionListener {
   @Override
   public final void onCompletion(MediaPlayer mp) {
      if (mp != null) {
         mp.seekTo(0);
         mp.start();
      }
   }
}
