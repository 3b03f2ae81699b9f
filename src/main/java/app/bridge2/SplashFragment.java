/*
 * Runs the splash and login screen. onCreate notes whether an agreement overlay is waiting.
 * onCreateView builds the login buttons, the agreement links and, for a returning user, a saved
 * round photo, nickname and a rearranged button order. onViewCreated attaches the two Lottie
 * listeners that chain the pop and fadeout animations. The first onResume plays the splash and
 * video and hides the activity's splash screen. The videoReady, loginPopReady, pendingShow and
 * fadeoutDone flags are shared with the listeners and background tasks that drive playback.
 * Several of them are read and written while holding the fragment's monitor.
 */
package app.bridge2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Timer;

import app.callbacks.LoginDispatcher;
import app.listeners.AnalyticsHolder;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.SharedPools;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;
import vixr.bermuda.login.BLoginManager;

public class SplashFragment extends Fragment {

    public Button anotherAccountButton = null;
    public TextView copyrightView = null;
    public View rootView = null;
    public LottieAnimationView fadeoutView;
    public boolean hasPendingAgreement = false;
    public LottieAnimationView loginPopView;
    public ImageView splashImage = null;
    public ImageView userPhoto = null;
    public TextView reloginTitle = null;
    public TextView nickView = null;
    public Button googleButton = null;
    public Button emailLinkButton = null;
    public MainActivity activity = null;
    public Timer hideTimer;
    public boolean resumed = false;
    public VideoView primaryVideo = null;
    public VideoView secondaryVideo = null;
    public String videoUrl = null;
    public boolean videoReady = false;
    public boolean loaded = false;
    public boolean fadeoutDone = false;
    public boolean dismissed = false;
    public final boolean emailLinkEnabled = true;
    public boolean loginPopReady = false;
    public boolean pendingShow = false;
    private SplashAnimationListener popListener = null;
    private SplashAnimationListener fadeoutListener = null;

    public final float alphaThreshold = 0.2F;

    /**
     * Ignores a null or empty provider and does nothing if the activity has no login manager.
     * After starting the login, logs an analytics event only for the Google, Facebook and email
     * link providers. Any other provider logs nothing.
     */
    public static void loginWithProvider(SplashFragment fragment, String provider) {
        if(provider != null && !provider.isEmpty()) {
            BLoginManager loginManager = fragment.activity.loginManager;
            if(loginManager != null) {
                loginManager.login(provider, new LoginDispatcher(fragment, 8));
                if(provider.equals("google.com")) {
                    AnalyticsHolder.analytics.logEvent(null, "google_login");
                } else if(provider.equals("facebook.com")) {
                    AnalyticsHolder.analytics.logEvent(null, "facebook_login");
                } else if(provider.equals("email_link.com")) {
                    AnalyticsHolder.analytics.logEvent(null, "email_link_login");
                }

            }
        }
    }

    /**
     * Holds the fragment's monitor so it cannot interleave with onResume's first-start work. It
     * hides both views and detaches their listeners on the calling thread, then hands the actual
     * stop to the shared pool. videoReady is cleared only when both views exist.
     */
    public static void stopVideos(SplashFragment splashFragment) {
        synchronized(splashFragment) {
            if(splashFragment.videoReady) {
                VideoView primary = splashFragment.primaryVideo;
                VideoView secondary = splashFragment.secondaryVideo;
                if(primary != null && secondary != null) {
                    try {
                        primary.setVisibility(4);
                        primary.setOnErrorListener(null);
                        primary.setOnPreparedListener(null);
                        secondary.setVisibility(4);
                        secondary.setOnErrorListener(null);
                        secondary.setOnPreparedListener(null);
                        SharedPools.pool.execute(new VideoStopTask(primary, secondary, 0), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    splashFragment.videoReady = false;
                }

            }
        }
    }

    /**
     * Builds the continue-agreement sentence with tappable privacy policy (mode 0) and terms (mode
     * 1) links.
     */
    public final void setupAgreementText(View view) {
        TextView textView = (TextView) view.findViewById(R.id.copyrightView);
        textView.setWidth((int) this.getResources().getDimension(R.dimen.agreement_textview_width));
        String agree = this.getString(R.string.agree_by_continuing);
        String terms = this.getString(R.string.terms_of_service);
        String policy = this.getString(R.string.privacy_policy);
        // "$param1" must be replaced before "$param", because "$param" is a prefix of it. In the
        // other order, "$param1" would become the terms text followed by "1".
        String agreementString = agree.replace("$param1", policy).replace("$param", terms);
        SpannableString spannable = new SpannableString(agreementString);
        int policyIndex = agreementString.indexOf(policy);
        if(policyIndex != -1) {
            // The span covers the first match, from its index up to index plus length. Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            spannable.setSpan(new LinkSpan(this, 0), policyIndex, policy.length() + policyIndex, 33);
        } else {
            MediaUtils.logException(new RuntimeException("Failed setSpan(). agreementString: " + agreementString + ", ppString: " + policy));
        }

        int termsIndex = agreementString.indexOf(terms);
        if(termsIndex != -1) {
            spannable.setSpan(new LinkSpan(this, 1), termsIndex, terms.length() + termsIndex, 33);
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            MediaUtils.logException(new RuntimeException("Failed setSpan(). agreementString: " + agreementString + ", tosString: " + terms));
        }

        this.copyrightView = textView;
    }

    /**
     * Shows the login pop at once if it is ready; otherwise it sets pendingShow so the pop can be
     * played once it becomes ready. The videos are set up only when both raw resources give a URI,
     * videoReady is still false and both views exist.
     */
    public final void playSplashVideo() {
        if(this.loginPopReady) {
            this.loginPopView.setVisibility(0);
            this.loginPopView.playAnimation();
        } else {
            this.pendingShow = true;
        }

        this.rootView.setVisibility(0);
        this.videoUrl = MediaUtils.loadResourceImage(0, R.raw.login_video_0).uri;
        if(this.videoUrl != null) {
            String secondUrl = MediaUtils.loadResourceImage(0, R.raw.login_video_1).uri;
            if(secondUrl != null && !this.videoReady) {
                VideoView primary = this.primaryVideo;
                VideoView secondary = this.secondaryVideo;
                if(primary != null && secondary != null) {
                    String firstUrl = this.videoUrl;
                    if(firstUrl != null) {
                        MyApplication.runOnMainThread(new BackgroundTask(this, firstUrl, primary, secondary, secondUrl));
                    }
                }

            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) this.getActivity();
        if(this.activity.koreanOverlay != null) {
            this.hasPendingAgreement = true;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((FrameLayout) this.activity.findViewById(R.id.fragment_splash)).setVisibility(0);
        View view = inflater.inflate(R.layout.activity_splash, container, false);
        this.rootView = view;
        this.primaryVideo = (VideoView) view.findViewById(R.id.splashVideoView);
        this.secondaryVideo = (VideoView) view.findViewById(R.id.splashVideoView1);
        this.splashImage = (ImageView) view.findViewById(R.id.splashImageView);
        // -10354450 is an ARGB color int used as the backdrop behind the splash image.
        this.splashImage.setBackgroundColor(-10354450);

        if(this.emailLinkEnabled) {
            try {
                this.emailLinkButton = (Button) view.findViewById(R.id.email_link_login_custom_button);
                this.emailLinkButton.setOnClickListener(new LoginClickListener(this, 1));
            } catch (Exception e) {
                MediaUtils.logException(e);
            }
        }

        try {
            this.googleButton = (Button) view.findViewById(R.id.google_login_custom_button);
            this.googleButton.setOnClickListener(new LoginClickListener(this, 2));
        } catch (Throwable e) {
            MediaUtils.logException(e);
        }

        View facebookButton = (Button) view.findViewById(R.id.facebook_login_custom_button);
        if(facebookButton != null) {
            facebookButton.setVisibility(4);
        }

        if(!this.emailLinkEnabled) {
            View emailButton = (Button) view.findViewById(R.id.email_link_login_custom_button);
            if(emailButton != null) {
                emailButton.setVisibility(4);
            }
        }

        // Runs only when emailLinkEnabled is false and no agreement is pending.
        if(!this.emailLinkEnabled && !this.hasPendingAgreement) {
            View buttonFrame = (FrameLayout) view.findViewById(R.id.google_login_button_framelayout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonFrame.getLayoutParams();
            int bottomMargin = layoutParams.bottomMargin;
            Activity host = this.activity;
            int extraMargin = 0;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                host.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Converts 13 dp to pixels; at a density of 2.0 this adds 26 px. If the metrics
                // lookup fails, 0 is added.
                extraMargin = (int) (13 * metrics.density);
            } catch (Throwable ignored) {
            }
            layoutParams.bottomMargin = bottomMargin + extraMargin;
            buttonFrame.setLayoutParams(layoutParams);
        }

        if(this.hasPendingAgreement) {
            View copyright = (TextView) view.findViewById(R.id.copyrightView);
            if(copyright != null) {
                copyright.setVisibility(4);
            }
        } else {
            try {
                this.setupAgreementText(view);
            } catch (Throwable e) {
                MediaUtils.logException(e);
            }
        }

        PrefsStore preferences = PrefsHolder.Preferences;
        String lastProvider = preferences.getString(null, "android_last_login_provider_name", "", false);
        // A non-empty saved provider marks a returning user, so the relogin layout is shown.
        if(lastProvider.length() != 0) {
            this.userPhoto = (ImageView) view.findViewById(R.id.imageview_splash_userphoto);
            String dataUriString = preferences.getString(null, "android_user_photo", "", false);
            if(dataUriString.length() != 0) {
                Bitmap photo = MediaUtils.decodeDataUri(dataUriString);
                if(photo != null) {
                    // Crop the photo to a centered square and draw it as a circle.
                    int size = Math.min(photo.getWidth(), photo.getHeight());
                    Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, size, size);
                    Bitmap circle = Bitmap.createBitmap(size, size, photo.getConfig());
                    Canvas canvas = new Canvas(circle);
                    Paint paint = new Paint();
                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                    BitmapShader shader = new BitmapShader(square, tileMode, tileMode);
                    paint.setShader(shader);
                    float radius = size / 2.0F;
                    canvas.drawCircle(radius, radius, radius, paint);
                    // Only the square copy is recycled. The circle bitmap stays in use by the
                    // image view.
                    square.recycle();
                    this.userPhoto.setImageBitmap(circle);
                    this.userPhoto.setVisibility(0);
                }
            }

            this.nickView = (TextView) view.findViewById(R.id.textview_splash_usernick);
            String userNick = preferences.getString(null, "android_user_nick", "", false);
            if(userNick.length() != 0) {
                this.nickView.setText(userNick);
                this.nickView.setVisibility(0);
            }

            this.reloginTitle = (TextView) view.findViewById(R.id.textview_splash_relogin_title);
            this.reloginTitle.setVisibility(0);
            this.anotherAccountButton = (Button) view.findViewById(R.id.button_splash_another_login_account);
            this.anotherAccountButton.setVisibility(0);
            this.anotherAccountButton.setOnClickListener(new LoginClickListener(this, 0));
            // After Google, only the email link button is hidden. For any other provider, the
            // constraints are rechained from the bottom in this order: gap 1, Google button, gap
            // 0, email button, title. The Google button is then made INVISIBLE, which keeps its
            // space, so the email button moves into the upper slot.
            if(lastProvider.equals("google.com")) {
                this.emailLinkButton.setVisibility(4);
            } else {
                ConstraintLayout.LayoutParams googleParams = (ConstraintLayout.LayoutParams) this.googleButton.getLayoutParams();
                googleParams.bottomToTop = R.id.space_splash_buttongap_1;
                this.googleButton.setLayoutParams(googleParams);
                View gap = (Space) view.findViewById(R.id.space_splash_buttongap_0);
                ConstraintLayout.LayoutParams gapParams = (ConstraintLayout.LayoutParams) gap.getLayoutParams();
                gapParams.bottomToTop = R.id.google_login_custom_button;
                gap.setLayoutParams(gapParams);
                ConstraintLayout.LayoutParams emailParams = (ConstraintLayout.LayoutParams) this.emailLinkButton.getLayoutParams();
                emailParams.bottomToTop = R.id.space_splash_buttongap_0;
                this.emailLinkButton.setLayoutParams(emailParams);
                ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) this.reloginTitle.getLayoutParams();
                titleParams.bottomToTop = R.id.email_link_login_custom_button;
                this.reloginTitle.setLayoutParams(titleParams);
                this.googleButton.setVisibility(4);
            }

            // In relogin mode the agreement text is always hidden.
            View copyright = this.copyrightView;
            if(copyright != null) {
                copyright.setVisibility(4);
            }
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The Lottie views are looked up on the activity, not on this view, so they can outlive
        // it. The listeners are removed here so those views stop calling into this fragment.
        this.rootView = null;
        if(this.loginPopView != null && this.popListener != null) {
            this.loginPopView.removeAnimatorListener(this.popListener);
        }
        if(this.fadeoutView != null && this.fadeoutListener != null) {
            this.fadeoutView.removeAnimatorListener(this.fadeoutListener);
        }
        this.popListener = null;
        this.fadeoutListener = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses only the secondary video, which is the one onResume restarts.
        if(this.videoReady) {
            this.secondaryVideo.pause();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // The labeled block lets later resumes skip both the first-start playback and
        // hideSplashScreen, while the video restart below runs on every resume.
        firstResume:
        {
            // Checking and setting resumed under the fragment's monitor makes the splash play at
            // most once per fragment instance.
            synchronized(this) {
                if(this.resumed) {
                    break firstResume;
                }
                this.resumed = true;
                this.playSplashVideo();
            }

            this.activity.hideSplashScreen();
        }

        // Errors while restarting the video are ignored, so onResume always completes.
        try {
            if(this.videoReady) {
                this.secondaryVideo.start();
            }
        } catch (Throwable ignored) {
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loginPopView = (LottieAnimationView) this.activity.findViewById(R.id.loginPopLottieAnimationView);
        this.fadeoutView = (LottieAnimationView) this.activity.findViewById(R.id.loginFadeoutLottieAnimationView);
        // Mode 0 is for the pop animation and mode 1 for the fadeout. The pop's end starts the
        // fadeout, whose end starts the video.
        this.popListener = new SplashAnimationListener(this, 0);
        this.fadeoutListener = new SplashAnimationListener(this, 1);
        this.loginPopView.addAnimatorListener(this.popListener);
        this.fadeoutView.addAnimatorListener(this.fadeoutListener);
        view.post(new androidx.activity.TargetArgumentTask(18, this, view));
    }
}
