/*
 * Runs one of nine MainActivity jobs, picked by mode. The jobs cancel the pending exit toast, mark
 * the WebView as closed, show a dialog asking for a WebView update, check the network and show a
 * notice, switch the view state, create the RTC call session, bring back the splash screen, and
 * load face models for the camera. Several jobs read or write shared activity fields such as
 * needsRestore, exitPending, rtcEngine and initLatch. markClosed changes needsRestore only while
 * holding the activity lock.
 */
package app.bridge2;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.FaceModel;
import app.listeners.MediaUtils;
import app.webrtc.RtcCallSession;
import com.fendario.api.Hyprface;
import face.gesture.CameraSource;

import java.io.InputStream;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;
import vixr.bermuda.beautification.BridgeActionRunnable;

public final class MainActivityTask implements Runnable {
   public final MainActivity activity;
   public final int mode;

   public MainActivityTask(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   /**
    * Under the activity lock, acts only while needsRestore is false: it sends
    * WebViewLifecycleAction(2) to the holder if a URL has loaded, then sets needsRestore so
    * repeated calls do nothing.
    */
   private final void markClosed() {
      MainActivity activity = this.activity;
      String url = MainActivity.baseUrl;
      synchronized(activity) {
         if (!activity.needsRestore) {
            WebViewHolder holder = activity.webViewHolder;
            if (holder != null) {
               try {
                  if (holder.urlLoaded) {
                     // Errors from the holder are swallowed, so needsRestore is still set to true.
                     holder.runAction(new WebViewLifecycleAction(2));
                  }
               } catch (Throwable ignored) {
               }
            }

            activity.needsRestore = true;
         }

      }
   }

   @Override
   public final void run() {
      AlertDialog dialog;
      AlertDialog.Builder builder;
      switch (mode) {
         case 0 -> {
            MainActivity activity = this.activity;
            if (activity.exitToast != null) {
               try {
                  activity.exitToast.cancel();
               } catch (Throwable ignored) {
               }

               activity.exitToast = null;
            }

            // exitPending is reset whether or not a toast was showing.
            activity.exitPending = false;
            return;
         }
         case 1 -> {
            markClosed();
            return;
         }
         case 2 -> {
            MainActivity activity = this.activity;
            String url = MainActivity.baseUrl;

            try {
               builder = new AlertDialog.Builder(activity);
               builder.setMessage(activity.getString(R.string.webview_update));
               // Back and outside touches cannot dismiss the dialog; only the positive button
               // closes it.
               builder.setCancelable(false);
               builder.setPositiveButton(R.string.go_to_settings, new ActionClickListener(activity, 2));
               // The dialog is built and shown only while the activity is not finishing.
               if (!activity.isFinishing()) {
                  dialog = builder.create();
                  dialog.show();
               }
            } catch (Exception e) {
               MediaUtils.logException(e);
            }

            return;
         }
         case 3 -> {
            Context context = this.activity;
            String url = MainActivity.baseUrl;
            Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
         }
         case 4 -> {
            MainActivity activity = this.activity;
            activity.switchViewState(activity.startMode);
         }
         case 5 -> {
            MainActivity activity = this.activity;
            String url = MainActivity.baseUrl;

            try {
               // The session gets the activity's local and remote players, and speechService as
               // its samples callback, before it is stored in rtcEngine.
               RtcCallSession session = new RtcCallSession(activity, activity.localPlayer, activity.remotePlayer);
               session.samplesCallback = activity.speechService;
               activity.rtcEngine = session;
               activity.runOnUiThread(new androidx.activity.TargetArgumentTask(15, activity, session));
            } catch (Throwable e) {
               MediaUtils.logException(e);
            } finally {
               // initLatch is counted down in finally, so threads waiting on it are released even
               // when session creation throws.
               activity.initLatch.countDown();
            }

            return;
         }
         case 6 -> {
            MainActivity activity = this.activity;
            String s4 = MainActivity.baseUrl;
            if (!android.support.v4.media.session.NetworkChecks.isConnected(activity)) {
               // The toast is shown by posting mode 3 to the main thread instead of calling it
               // from the current thread.
               MyApplication.runOnMainThread(new MainActivityTask(activity, 3));
            }

            return;
         }
         case 7 -> {
            MainActivity activity = this.activity;
            // Does nothing in fallbackMode; otherwise it resets the permission and back-handler
            // flags and restarts the splash video if its root view exists.
            if (!activity.fallbackMode) {
               activity.permissionsChecked = false;
               activity.backHandlerReady = false;
               SplashFragment splash = activity.splashHelper;
               if (splash != null) {
                  splash.resumed = false;
                  if (splash.rootView != null) {
                     splash.rootView.setVisibility(0);
                     splash.playSplashVideo();
                  }
               }

               // Fragments are added only while the splash fragment is detached; the agreement and
               // loading fragments join the same transaction if they are not already added.
               if (splash != null && !splash.isAdded()) {
                  FragmentManager fmBefore = activity.getSupportFragmentManager();
                  FragmentTransaction trans = fmBefore.beginTransaction();
                  trans.add(R.id.fragment_splash, splash, "SplashFragment");
                  Fragment koreanOverlay = activity.koreanOverlay;
                  if (koreanOverlay != null && !koreanOverlay.isAdded()) {
                     trans.add(R.id.fragment_agreement, koreanOverlay, "AgreementFragment");
                  }

                  Fragment loading = activity.loadingFragment;
                  if (loading != null && !loading.isAdded()) {
                     trans.add(R.id.fragment_loading, loading, "LoadingFragment");
                  }

                  trans.disallowAddToBackStack();
                  // Commits synchronously and tolerates state that has already been saved, so
                  // switchViewState(3) below runs with the fragments already attached.
                  trans.commitNowAllowingStateLoss();
               }

               activity.switchViewState(3);
            }

            return;
         }
         default -> {
            MainActivity activity = this.activity;
            // Two model slots are filled; each pass reads the same raw resource and opens its own
            // native context handle.
            FaceModel[] models = new FaceModel[2];
            int i = 0;

            while(true) {
               if (i >= 2) {
                  // The array is published only after both models have loaded, under the
                  // CameraSource class lock.
                  synchronized(CameraSource.class) {
                     CameraSource.faceModels = models;
                  }
                  // The camera sources that found no models at the start are made now.
                  activity.runOnUiThread(activity::initCameraSources);
                  break;
               }

               loadModel: {
                  try {
                     MediaUtils.loadResourceImage(0, R.raw.hyprface_model_full);

                     byte[] modelBytes;
                     try (InputStream inputStream = activity.getResources().openRawResource(R.raw.hyprface_model_full)) {
                        modelBytes = MediaUtils.readAllBytes(inputStream);
                     }

                     long[] handleOut = new long[1];
                     int result = Hyprface.OpenContext(modelBytes, modelBytes.length, "YOUR_HYPRFACE_LICENSE_KEY", handleOut);
                     // A nonzero code from either native call leaves the labelled block, which
                     // sets faceLoadFailed and stops the loop without publishing faceModels.
                     if (result != 0) {
                        break loadModel;
                     }

                     long handle = handleOut[0];
                     int[] landmarkOut = new int[1];
                     result = Hyprface.GetNumLandmarks(handle, landmarkOut);
                     if (result != 0) {
                        break loadModel;
                     }

                     int landmarks = landmarkOut[0];

                     FaceModel model = new FaceModel();
                     model.handle = handle;
                     model.landmarkCount = landmarks;
                     CameraSource.registerModel(model);

                     // i counts the models loaded so far; e.g. after the second success i becomes
                     // 2, and the next pass publishes the array.
                     models[i] = model;
                     ++i;
                     continue;
                  } catch (Throwable e) {
                     e.printStackTrace();
                     // A thrown error takes the same path as a nonzero code: it is logged, then
                     // faceLoadFailed is set.
                     MediaUtils.logException(e);
                  }
               }

               CameraSource.faceLoadFailed = true;
               break;
            }

            // The beautifier, when set, runs whether model loading succeeded or failed.
            BridgeActionRunnable beautifier = CameraSource.beautifier;
            if (beautifier != null) {
               beautifier.run();
            }
         }
      }
   }
}
