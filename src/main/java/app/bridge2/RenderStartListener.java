/*
 * Reacts to the first rendered video frame by hiding a view chosen by mode: the splash fragment's
 * placeholder image in mode 0, or the target VideoView itself in any other mode. In the other
 * modes it also switches the player to looping on API 24 and up. It always returns false, so the
 * info event counts as not handled.
 */
package app.bridge2;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

public final class RenderStartListener implements MediaPlayer.OnInfoListener {
   public final Object target;
   public final int mode;

   public RenderStartListener(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final boolean onInfo(MediaPlayer mp, int what, int extra) {
      switch (this.mode) {
         case 0 -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
               SplashFragment f = (SplashFragment)this.target;
               f.splashImage.setVisibility(View.INVISIBLE);
            }
         }
         default -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
               if (Build.VERSION.SDK_INT >= 24 && mp != null) {
                  mp.setLooping(true);
               }

               VideoView v = (VideoView)this.target;
               v.setVisibility(View.INVISIBLE);
            }
         }
      }

      return false;
   }
}
