/*
 * Runs the splash and login screen. It logs in with a Facebook token or Google account, or shows
 * the splash with both login buttons, then hands the credentials to the web layer and reveals the
 * main tabs. On the first resume facebookLogin and then googleLogin are tried. A success goes
 * through startWebLogin, which stores the credentials in LoginState, checks permissions, picks the
 * start tab, loads the start URL into the web fragment and either plays the loading transition or
 * opens the main view. Later logins arrive through the Google sign-in launcher, onActivityResult
 * or the Facebook callback registered in onCreateView. mainActivity, set in onCreate, is used
 * throughout.
 */
package vixr.bermuda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.core.FacebookLoginCallback;
import app.core.FacebookLoginClickListener;
import app.core.FinishLoginTask;
import app.core.GoogleLoginClickListener;
import app.core.LinkTransformFilter;
import app.core.OpenMainTask;
import app.core.PermissionHelper;
import app.core.ShowStartTabTask;
import app.core.SplashHideListener;
import app.core.SplashInitTask;
import app.core.SplashShownTask;
import app.core.WebFragment;
import app.core.util.Analytics;
import app.core.util.CrashReporter;
import app.core.util.LoginState;
import app.core.util.Settings;
import app.core.util.TaskRunner;

import b.a.d0;
import b.a.o;
import b.a.s;
import b.a.t;
import b.e.b.d.c.a.e.c.n;
import b.e.b.d.f.k_2;
import b.e.b.d.q.e;
import b.e.b.d.q.j_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import d.a.e.a;
import d.a.e.b_2;
import d.a.e.f.c_2;

import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SplashFragment extends Fragment
{
   /**
    * Login type passed to finishLogin when no account could be used; a successful Google login
    * passes 4 instead.
    */
   public static final int DEFAULT_TYPE = 0;

   public MainActivity mainActivity = null;
   /**
    * resumed limits the login attempt in onResume to one run. startTime holds the first resume
    * time, which startWebLogin uses to keep the splash up for at least two seconds.
    */
   public boolean resumed = false;
   public long startTime = 0;
   /**
    * Set when no login succeeded. It makes startWebLogin play the loading animation and slide the
    * splash out instead of opening the main view directly.
    */
   public boolean showLoading;
   public View splashView;
   public VideoView splashVideo;
   public ImageView splashImage;

   public b.a.g_2 callbackManager = null;
   public b.a.b_2 accessToken = null;
   public Button facebookButton = null;

   public final d.a.e.c_2<Intent> googleSignInLauncher;
   public b.e.b.d.c.a.e.a googleClient = null;
   public Button googleButton = null;
   /**
    * Set after googleLogin succeeds. logoutGoogle does nothing unless it is true, and the listener
    * it registers clears it.
    */
   public boolean googleLoginPending = false;

   public String pendingUrl = null;
   public boolean videoPlaying = false;
   public boolean videoFinished = false;
   public boolean animating = false;
   /**
    * Set only after a successful setup, so initSdk runs the setup at most once; a failed attempt
    * leaves it false and a later call tries again.
    */
   public boolean sdkInitialized = false;

   /**
    * Registers in the constructor, which meets the AndroidX rule that registerForActivityResult be
    * called before the fragment is created. When the result code equals RESULT_OK, the account is
    * read from the result intent, and if googleLogin accepts it, login finishes with type 4. Other
    * result codes do nothing, and exceptions are only printed.
    */
   public SplashFragment()
   {
      googleSignInLauncher = registerForActivityResult(new c_2(),
         new b_2<a>() {
            @Override
            public void a(a result) {
               try
               {
                  if (result.a_4 == Activity.RESULT_OK)
                  {
                     GoogleSignInAccount gsa = (GoogleSignInAccount) b.e.b.d.a.v.a.a(result.b_4).q(b.e.b.d.f.m.b_2.class);
                     if (googleLogin(gsa))
                     {
                        finishLogin(4);
                     }
                  }
               }
               catch (Throwable thx)
               {
                  thx.printStackTrace();
               }
            }
         });
   }

   /**
    * Uses the given token or, when it is null, the one from b.a.b_2.a(). If that first call
    * throws, initSdk runs and the call is repeated, and a second throw reaches the caller. Returns
    * false when there is no token or token.c() is true. Otherwise it stores the token, starts the
    * web login and configures meRequest with fields gender,id before calling d() on it. It returns
    * false if building or starting the web login throws, though the success event may already have
    * been logged.
    */
   public final boolean facebookLogin(b.a.b_2 token)
   {
      if (token == null)
      {
         try
         {
            token = b.a.b_2.a();
         }
         catch (Throwable th)
         {
            initSdk();
            token = b.a.b_2.a();
         }
      }

      if (token == null)
         return false;

      if (token.c())
         return false;

      accessToken = token;
      try
      {
         // The credential JSON holds an empty gender, the provider id and the token field j, for
         // example {"gender":"","providerId":"facebook.com","accessToken":...}; startWebLogin
         // keeps this string in LoginState.
         JSONObject spl = new JSONObject();
         spl.put("gender", "");
         spl.put("providerId", "facebook.com");
         spl.put("accessToken", token.j);
         Analytics.Holder.INSTANCE.logEvent("facebook_login_success", null);
         startWebLogin(spl.toString(), "facebook.com");
      }
      catch (Throwable thx)
      {
         thx.printStackTrace();
         return false;
      }

      s.d_2 graphCallback = new s.d_2()
      {
      };

      s meRequest = new s(token, "me", null, null, new t(graphCallback), null, 32);
      Bundle parameters = new Bundle();
      parameters.putString("fields", "gender,id");
      meRequest.m(parameters);
      meRequest.d();
      return true;
   }

   /**
    * Uses the given account or, when it is null, the one held in the store from n.a(mainActivity),
    * read under that store's lock. Returns false when neither gives an account or when building
    * the credential or starting the web login throws. On success it sets googleLoginPending so
    * that logoutGoogle acts.
    */
   public final boolean googleLogin(GoogleSignInAccount account)
   {
      try
      {
         if (account == null)
         {
            // Fall back to the last signed-in account
            n signInStore = n.a(mainActivity);
            synchronized (signInStore)
            {
               account = signInStore.c;
            }
         }
         if (account == null)
            return false;

         JSONObject spl = new JSONObject();
         spl.put("gender", "");
         spl.put("providerId", "google.com");
         spl.put("accessToken", account.c);
         startWebLogin(spl.toString(), "google.com");

      }
      catch (Throwable thx)
      {
         thx.printStackTrace();
         return false;
      }

      googleLoginPending = true;
      return true;
   }

   /**
    * Posts OpenMainTask on the root view only while the root view is VISIBLE; a detached fragment
    * or a hidden root posts nothing. The delay is 2000 ms only when the splash view and the call
    * fragment's view both exist and are INVISIBLE. It is 0 when either view is missing or still
    * visible.
    */
   public void openMainAfterDelay(Boolean animating)
   {
      MainActivity activity = (MainActivity) getActivity();
      if (activity == null)
         return;

      try
      {
         if (activity.rootView.getVisibility() == View.VISIBLE)
         {
            View splashView = getView();
            View callView = null;
            Fragment callFragment = activity.callFragment;
            if (callFragment != null)
               callView = callFragment.getView();
            int ms = 0;
            if (splashView != null && splashView.getVisibility() == View.INVISIBLE &&
                  callView != null && callView.getVisibility() == View.INVISIBLE)
               ms = 2000;
            activity.rootView.postDelayed(new OpenMainTask(animating, activity), ms);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Uses the current context and falls back to MyApplication.appContext, returning without
    * setting the flag when both are null. If o.j throws, the exception is recorded with
    * CrashReporter and the flag stays false, so the next caller tries again.
    */
   public synchronized void initSdk()
   {
      if (sdkInitialized)
         return;

      Context appContext = MyApplication.getCurrentContext();
      if (appContext == null)
         appContext = MyApplication.appContext;
      if (appContext == null)
         return;

      try
      {
         o.j(appContext);
      }
      catch (Throwable th)
      {
         th.printStackTrace();
         CrashReporter.recordException(th);
         return;
      }

      sdkInitialized = true;
   }

   /**
    * Signs out of the provider recorded in LoginState. With no provider recorded, both sign-outs
    * run; an unrecognised provider string does nothing.
    */
   public void logout(String cause)
   {
      String lastProviderId = LoginState.Holder.INSTANCE.providerId;
      if (lastProviderId == null)
      {
         logoutFacebook();
         logoutGoogle();
         return;
      }
      if (lastProviderId.equals("facebook.com"))
      {
         logoutFacebook();
         return;
      }
      if (lastProviderId.equals("google.com"))
      {
         logoutGoogle();
         return;
      }
   }

   /**
    * Passes null with true to two SDK singletons, then sets express_login_allowed to false in the
    * login manager's preferences. apply() writes that preference in the background.
    */
   public final void logoutFacebook()
   {
      b.a.n0.t loginManager = b.a.n0.t.a();
      Objects.requireNonNull(loginManager);
      b.a.d_2.b_4.a().c(null, true);
      d0.b_4.a().a(null, true);
      SharedPreferences.Editor editor = loginManager.d_4.edit();
      editor.putBoolean("express_login_allowed", false);
      editor.apply();
   }

   /**
    * Returns at once unless a Google login succeeded earlier. It calls g() on googleClient and
    * adds a listener that clears googleLoginPending without checking the task. A throw, such as a
    * null googleClient after a failed setup in onCreateView, is only printed.
    */
   public final void logoutGoogle()
   {
      if (!googleLoginPending)
         return;

      try
      {
         googleClient.g().b(mainActivity, new e<Void>()
         {
            @Override
            public void a(j_2<Void> task)
            {
               googleLoginPending = false;
            }
         });
      }
      catch (Throwable th)
      {
         th.printStackTrace();
      }
   }

   /**
    * Posts FinishLoginTask through MyApplication instead of running it inline. The type is 4 after
    * a Google login and DEFAULT_TYPE (0) when no login succeeded.
    */
   public final void finishLogin(int success)
   {
      MyApplication.post(new FinishLoginTask(this, success));
   }

   /**
    * Callers pass the JSON string built by facebookLogin or googleLogin and the matching provider
    * id. The method records whether permissions are still needed, shows the start tab, loads the
    * start URL and then either plays the loading transition or opens the main view.
    */
   public final void startWebLogin(String spl, String providerId)
   {
      LoginState requestData = LoginState.Holder.INSTANCE;
      requestData.credentials = spl;
      requestData.providerId = providerId;

      MainActivity activity = mainActivity;
      PermissionHelper PT = activity.permissionHelper;
      Objects.requireNonNull(PT);
      // The first_permission_request setting, true by default, is passed to check for each of the
      // three permissions.
      boolean showDialog = Settings.Holder.INSTANCE.getBoolean("first_permission_request", true);
      PT.check("android.permission.CAMERA", -100, showDialog);
      PT.check("android.permission.RECORD_AUDIO", -100, showDialog);
      PT.check("android.permission.ACCESS_FINE_LOCATION", -100, showDialog);
      // Only sets the flag to true; this method does not clear it when everything is granted.
      if (PT.missingPermissions.size() > 0 || !PermissionHelper.allGranted())
         activity.beRequiredPermissions = true;

      {
         StringBuilder sb = new StringBuilder("startWeb() url: ");
         sb.append(MainActivity.startUrl);
         sb.append(", startTabId:");
         sb.append(activity.startTabId);
         sb.append(", beRequiredPermissions:");
         sb.append(activity.beRequiredPermissions);
         sb.toString();
      }

      activity.webStarted = true;
      // Time left to keep the splash visible: 2000 ms minus the time since the first resume. If
      // the first resume was 1500 ms ago, ms is 500 and ShowStartTabTask is posted after 500 ms;
      // after 2500 ms, ms is -500 and the tab is shown at once. Only the web view tab is delayed.
      long ms = (long)1000 * 2 - (new Date().getTime() - activity.splashFragment.startTime);
      if (ms > 0 && activity.startTabId == MainActivity.TabId.TAB_WEBVIEW)
         MyApplication.postDelayed(new ShowStartTabTask(activity), ms);
      else
         activity.showTab(activity.startTabId);

      // Makes CallFragment.acceptCall pass true to CallAlertTask when the app was started for a
      // call.
      if (activity.startTabId == MainActivity.TabId.TAB_CALL)
         activity.callFragment.alertPending = true;

      String startUrl = MainActivity.startUrl;
      if (activity.startTabId == MainActivity.TabId.TAB_CALL)
      {
         // Every value is encoded. The separator depends on whether startUrl already has a query.
         String extra = String.format("calluid=%s&name=%s&country=%s&city=%s&photourl=%s", Uri.encode(activity.callUserId), Uri.encode(activity.callUserName), Uri.encode(activity.callUserCountry),
            Uri.encode(activity.callUserCity), Uri.encode(activity.callUserPhotoUrl));
         // For a start URL ending in ?a=1, the result ends in ?a=1&calluid=...; a URL with no
         // query gets ?calluid=... appended.
         if (startUrl.contains("?"))
            startUrl += "&" + extra;
         else
            startUrl += "?" + extra;
      }

      // Starts the 30 second load timeout at most once per LoadTimeout instance. The started flag,
      // checked under the instance's lock, stops a second login from posting the task again.
      if (activity.loadTimeout != null)
      {
         MainActivity.LoadTimeout timeout = activity.loadTimeout;
         synchronized (timeout)
         {
            if (!timeout.started)
            {
               timeout.started = true;
               TaskRunner.Holder.INSTANCE.handler.postDelayed(timeout.timeoutTask, 30000);
            }
         }
      }

      WebFragment webHolder = (WebFragment) activity.webFragment;
      Objects.requireNonNull(webHolder);
      // Exceptions from loadUrl are dropped, and urlLoaded stays unchanged when loading throws.
      try
      {
         webHolder.webView.loadUrl(startUrl);
         webHolder.urlLoaded = true;
      }
      catch (Throwable th)
      {
      }

      Analytics.Holder.INSTANCE.logEvent("start_web", null);

      // In this class only onResume sets showLoading, when no login succeeded. This branch resets
      // it, so a later startWebLogin takes the skip path.
      if (showLoading)
      {
         try
         {
            LoadingFragment loadingFragment = mainActivity.loadingFragment;
            View view = loadingFragment.getView();
            if (view != null)
            {
               try
               {
                  view.setVisibility(View.VISIBLE);
                  loadingFragment.getView().startAnimation(AnimationUtils.loadAnimation(loadingFragment.mainActivity, R.anim.slide_in_left));
               }
               catch (Throwable th)
               {
                  th.printStackTrace();
               }
            }
            mainActivity.loadingFragment.startLoadingAnimation();
            Analytics.Holder.INSTANCE.logEvent("start_loading_anim", null);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }

         // Reads the field once, so the null check and the animation calls use the same reference
         // even if onDestroyView clears the field.
         View splashView = this.splashView;
         if (splashView != null)
         {
            Animation inFromRight = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_out_right);
            inFromRight.setAnimationListener(new SplashHideListener(this));
            splashView.startAnimation(inFromRight);
            // The view is set INVISIBLE right after the slide-out starts, and SplashHideListener
            // receives that animation's events.
            splashView.setVisibility(View.INVISIBLE);
         }

         this.showLoading = false;
      }
      else
      {
         Analytics.Holder.INSTANCE.logEvent("skip_loading_anim", null);
         // Opens the main view without the loading transition. The 2000 ms wait applies only if
         // the splash and call views are both already invisible.
         openMainAfterDelay(false);
      }
   }

   /**
    * Returns false when nothing is playing or there is no video view. Otherwise it hides the view,
    * detaches its listeners, stops playback and clears the URI, and it clears videoPlaying even if
    * one of those steps throws.
    */
   public synchronized boolean stopVideo()
   {
      if (!videoPlaying)
         return false;
      if (splashVideo == null)
         return false;
      try
      {
         splashVideo.setVisibility(View.INVISIBLE);
         splashVideo.setOnErrorListener(null);
         splashVideo.setOnPreparedListener(null);
         splashVideo.pause();
         splashVideo.stopPlayback();
         splashVideo.setVideoURI(null);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      videoPlaying = false;
      return true;
   }

   /**
    * Request code 9001 is handled as a Google sign-in result, and a usable account finishes login
    * with type 4. Every other code is forwarded to the callbackManager created in onCreate.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);

      {
         StringBuilder sb = new StringBuilder("onActivityResult() requestCode: ");
         sb.append(requestCode);
         sb.append(", resultCode: ");
         sb.append(resultCode);
         sb.append(", data: ");
         sb.append(data);
         sb.toString();
      }
      switch (requestCode) {
         case 9001:
         {
            // A result with no intent is ignored before any parsing.
            if (data == null)
               return;

            try
            {
               GoogleSignInAccount account = (GoogleSignInAccount) b.e.b.d.a.v.a.a(data).q(b.e.b.d.f.m.b_2.class);
               String accountId = account.b_4;

               if (googleLogin(account))
                  finishLogin(4);
            }
            catch (Throwable t)
            {
               t.printStackTrace();
            }
            return;
         }
         default:
         {
            callbackManager.a(requestCode, resultCode, data);
         }
      }
   }

   /**
    * Resets per-instance state. With resumed false, the first onResume tries login again, and with
    * startTime 0 it restarts the two second splash timer.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      animating = false;
      resumed = false;
      startTime = 0;
      mainActivity = (MainActivity) getActivity();

      googleLoginPending = false;
      callbackManager = new b.a.m0.d_2();
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      View view = inflater.inflate(R.layout.activity_splash, container, false);
      // Kept in splashView, which onDestroyView clears; startWebLogin and onResume check it for
      // null before animating.
      splashView = view;

      splashVideo = (VideoView)splashView.findViewById(R.id.splashVideoView);
      splashImage = splashView.findViewById(R.id.splashImageView);
      try
      {
         splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
         splashImage.setImageResource(R.drawable.bermuda_back);
      }
      catch (Exception ex)
      {
         CrashReporter.recordException(ex);
      }

      // Same retry pattern as facebookLogin: a throw triggers initSdk and one more attempt. If
      // that also fails, loginManager stays null, the registration below throws into the outer
      // catch, and the Facebook button gets no listener.
      b.a.n0.t loginManager = null;
      try
      {
         loginManager = b.a.n0.t.a();
      }
      catch (Throwable th)
      {
         initSdk();
         try
         {
            loginManager = b.a.n0.t.a();
         }
         catch (Throwable th2)
         {
            th2.printStackTrace();
            CrashReporter.recordException(th2);
         }
      }

      try
      {
         loginManager.f(callbackManager, new FacebookLoginCallback(this));

         try
         {
            facebookButton = (Button) view.findViewById(R.id.facebook_login_custom_button);
            facebookButton.setOnClickListener(new FacebookLoginClickListener(this));
         }
         catch (Exception ee)
         {
            ee.printStackTrace();
            CrashReporter.recordException(ee);
            facebookButton = null;
         }
      }
      catch (Throwable th)
      {
         th.printStackTrace();
      }

      try
      {
         GoogleSignInOptions.a gsoBuilder = new GoogleSignInOptions.a(GoogleSignInOptions.a);
         gsoBuilder.a.add(GoogleSignInOptions.c);
         gsoBuilder.b();
         String serverClientId = getString(R.string.server_client_id);
         gsoBuilder.d = true;
         k_2.e(serverClientId);
         String previousClientId = gsoBuilder.e;
         // The server client id comes from resources and is stored in e only after it is compared
         // with any id already held there.
         k_2.b(previousClientId == null || previousClientId.equals(serverClientId), "two different server client ids provided");
         gsoBuilder.e = serverClientId;
         gsoBuilder.a.add(GoogleSignInOptions.b_4);
         GoogleSignInOptions gso = gsoBuilder.a();
         googleClient = new b.e.b.d.c.a.e.a(mainActivity, gso);
         try
         {
            googleButton = (Button) view.findViewById(R.id.google_login_custom_button);
            googleButton.setOnClickListener(new GoogleLoginClickListener(this));
         }
         catch (Throwable thx)
         {
            thx.printStackTrace();
            CrashReporter.recordException(thx);
            googleButton = null;
         }
      }
      catch (Exception ee)
      {
         // A failure while building the Google client finishes the activity. A failure that only
         // affects the button sets googleButton to null and continues.
         ee.printStackTrace();
         CrashReporter.recordException(ee);
         mainActivity.finish();
      }

      TextView tv = (TextView) splashView.findViewById(R.id.copyrightView);
      tv.setWidth((int)( getResources().getDimension(R.dimen.agreement_textview_width)));
      String preText = getString(R.string.agree_by_continuing);
      String tos = getString(R.string.terms_of_service);
      String ppo = getString(R.string.privacy_policy);
      // $param1 is replaced before $param because $param is its prefix. In the other order,
      // $param1 would become the terms text followed by 1.
      String agreement = preText.replace("$param1", ppo).replace("$param", tos);
      tv.setText(agreement);
      // The translated texts are used as regular expressions, and each match becomes a link whose
      // URL LinkTransformFilter shapes.
      Pattern ppoPattern = Pattern.compile(ppo);
      Pattern tosPattern = Pattern.compile(tos);
      Linkify.TransformFilter cli = new LinkTransformFilter(this);
      Linkify.addLinks(tv, ppoPattern, "https://www.app.example/privacypolicy.html", null, cli);
      Linkify.addLinks(tv, tosPattern, "https://www.app.example/termsofservice.html", null, cli);
      // Links keep the normal text color.
      tv.setLinkTextColor(tv.getCurrentTextColor());

      // SplashInitTask starts only after the views, login manager and Google client are set up.
      TaskRunner.Holder.INSTANCE.execute(new SplashInitTask(this), null);

      return view;
   }

   @Override
   public void onStart()
   {
      super.onStart();
   }


   @Override
   public void onResume()
   {
      super.onResume();

      // Keeps the first resume time, so coming back from the background does not restart the two
      // second minimum.
      if (startTime == 0)
         startTime = new Date().getTime();

      synchronized (this)
      {
         if (!resumed)
         {
            // The login attempt runs once per fragment instance. Google is tried only when
            // Facebook returns false or throws.
            resumed = true;

            Analytics.Holder.INSTANCE.logEvent("try_login", null);
            boolean facebookLoggedIn;
            try
            {
               facebookLoggedIn = facebookLogin(null);
            }
            catch (Throwable th)
            {
               th.printStackTrace();
               facebookLoggedIn = false;
            }
            if (!facebookLoggedIn && !googleLogin(null))
            {
               // No login succeeded: mark the loading transition for a later startWebLogin, finish
               // with DEFAULT_TYPE, slide the splash in and start SplashShownTask.
               showLoading = true;
               finishLogin(DEFAULT_TYPE);

               View splashView = this.splashView;
               if (splashView != null)
               {
                  animating = true;
                  View videoFrame = splashView;
                  videoFrame.setVisibility(View.VISIBLE);
                  videoFrame.startAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.slide_in_left));
                  TaskRunner.Holder.INSTANCE.execute(new SplashShownTask(this), null);

               }

               // The splash view has just been made VISIBLE, so openMainAfterDelay uses a delay of
               // 0.
               openMainAfterDelay(false);
            }
         }
      }

      try
      {
         // Restarts the splash video on every resume while its view is visible; a null splashVideo
         // throws here, and the exception is only printed.
         if (splashVideo.getVisibility() == View.VISIBLE)
            splashVideo.start();
      }
      catch (Throwable th)
      {
         th.printStackTrace();
      }
   }

   @Override
   public void onStop()
   {
      super.onStop();
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();

      // Drops the view reference, so startWebLogin and onResume skip the splash animations once
      // the view is gone.
      splashView = null;
   }
}
