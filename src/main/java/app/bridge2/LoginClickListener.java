/*
 * Handles three kinds of click on the splash login screen, chosen by mode. Mode 0 hides the
 * re-login views (photo, nickname, title and the other-account button), shows the sign-in buttons
 * and animates one of them into view. Mode 1 starts email-link sign-in, and any other mode starts
 * Google sign-in. When the activity has an agreement overlay, sign-in waits on its
 * requestAgreement with an ActionCallback that holds this listener; otherwise
 * SplashFragment.loginWithProvider is called at once.
 */
package app.bridge2;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import app.callbacks.ActionCallback;
import app.listeners.PrefsHolder;

public final class LoginClickListener implements View.OnClickListener {
   public final SplashFragment splashFragment;
   public final int mode;

   public LoginClickListener(SplashFragment splashFragment, int mode) {
      this.mode = mode;
      this.splashFragment = splashFragment;
   }

   @Override
   public final void onClick(View view) {
      String provider;
      SplashFragment fragment;
      AgreementFragment koreanOverlay;
      switch (this.mode) {
         case 0 -> {
            SplashFragment f = this.splashFragment;
            f.userPhoto.setVisibility(View.INVISIBLE);
            f.nickView.setVisibility(View.INVISIBLE);
            f.reloginTitle.setVisibility(View.INVISIBLE);
            f.googleButton.setVisibility(View.VISIBLE);
            if (f.emailLinkButton != null) {
               f.emailLinkButton.setVisibility(View.VISIBLE);
            }

            f.anotherAccountButton.setVisibility(View.INVISIBLE);
            if (f.copyrightView != null) {
               f.copyrightView.setVisibility(View.VISIBLE);
            }

            f.googleButton.getHeight();
            AnimationSet setAnim = new AnimationSet(true);
            // The Y scale goes from 0 to 1 around a pivot at the view's bottom-right corner (type
            // 1 with value 1.0 on both axes), so the button grows upward from its bottom edge.
            setAnim.addAnimation(new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, 1, 1.0F, 1, 1.0F));
            // alphaThreshold is in seconds; e.g. 0.4 gives a 400 ms animation.
            setAnim.setDuration((long)(f.alphaThreshold * 1000.0F));
            setAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            provider = PrefsHolder.Preferences.getString(null, "android_last_login_provider_name", "", false);
            // If the last sign-in used google.com, only the email-link button is animated, and
            // only when it exists; otherwise the Google button is animated.
            if (provider.equals("google.com")) {
               if (f.emailLinkButton != null) {
                  f.emailLinkButton.startAnimation(setAnim);
               }
            } else {
               f.googleButton.startAnimation(setAnim);
            }
         }
         case 1 -> {
            fragment = this.splashFragment;
            koreanOverlay = fragment.activity.koreanOverlay;
            if (koreanOverlay == null) {
               SplashFragment.loginWithProvider(fragment, "email_link.com");
            } else {
               koreanOverlay.requestAgreement("email_link.com", new ActionCallback(this, 12));
            }
         }
         default -> {
            fragment = this.splashFragment;
            koreanOverlay = fragment.activity.koreanOverlay;
            if (koreanOverlay == null) {
               SplashFragment.loginWithProvider(fragment, "google.com");
            } else {
               koreanOverlay.requestAgreement("google.com", new ActionCallback(this, 13));
            }
         }
      }
   }
}
