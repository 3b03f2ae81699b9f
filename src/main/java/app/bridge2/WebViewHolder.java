package app.bridge2;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.activity.TargetArgumentTask;

import app.listeners.MediaUtils;
import app.webview.WebViewResult;
import version.VersionInfo;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

/**
 * Owns the page's web view. WebViewLoader creates it inside container and tears it down; until it
 * exists, load() queues its actions in pendingActions and WebViewLoader runs them once the view is
 * there. runAction() works on the view on the main thread and skips the action when there is no
 * view. The holder itself is the lock for webView and the queue.
 */
public final class WebViewHolder {
   private static final Pattern CHROME_VERSION = Pattern.compile("Chrome/((\\d+)[\\d.]*)");

   public final MainActivity context;
   public final int version;
   public final ViewGroup container;
   public final ArrayList pendingActions = new ArrayList();
   /** Set by destroy(): a view is created again only when an action is queued for it. */
   public boolean createOnDemand;
   public boolean retryScheduled;
   public Object firstResult;
   public Object secondResult;
   public WebView webView;
   /** A URL was handed to the view (see UrlLoader), so its timers and state are worth keeping. */
   public boolean urlLoaded;

   public WebViewHolder(MainActivity activity, int version) {
      this.context = activity;
      this.version = version;
      this.container = (ViewGroup) activity.findViewById(R.id.webViewContainer);
      // The view is created right away, on the main thread, so the page can start loading.
      MyApplication.runOnMainThread(new WebViewLoader(this, 0));
   }

   /**
    * Loads the WebView provider before the first view is made, so that creating the view later
    * costs less on the main thread. A missing or broken provider is only logged here.
    */
   public static void prepare(MainActivity activity) {
      try {
         WebSettings.getDefaultUserAgent(activity);
      } catch (Throwable e) {
         MediaUtils.logException(e);
      }
   }

   /** Reads the version from the Chrome/NN.N token of the view's user agent. */
   public static VersionInfo getVersionInfo(WebView view) {
      String agent = view.getSettings().getUserAgentString();
      Matcher matcher = CHROME_VERSION.matcher(agent == null ? "" : agent);
      if (!matcher.find()) {
         return new VersionInfo(0, "UNKNOWN");
      }
      return new VersionInfo(Integer.parseInt(matcher.group(2)), matcher.group(1));
   }

   /** The version and user agent of a newly created view (first, second). */
   public static WebViewResult createResult(WebView view) {
      return new WebViewResult(getVersionInfo(view), view.getSettings().getUserAgentString());
   }

   /**
    * Runs the action on the main thread with the current view; with no view the action is
    * dropped (see TargetArgumentTask kind 10).
    */
   public void runAction(Consumer action) {
      MyApplication.runOnMainThread(new TargetArgumentTask(10, this, action));
   }

   /**
    * Runs the action with the view, and keeps it for WebViewLoader while there is none yet. If
    * the view was destroyed, queueing an action creates a new one.
    */
   public void load(Consumer action) {
      boolean create;
      synchronized (this) {
         create = this.webView == null;
         if (create) {
            this.pendingActions.add(action);
            // Only the first action queued after destroy() asks for a new view; before that the
            // view from the constructor is on its way.
            if (!this.createOnDemand || this.pendingActions.size() > 1) {
               return;
            }
         }
      }
      if (create) {
         MyApplication.runOnMainThread(new WebViewLoader(this, 0));
      } else {
         runAction(action);
      }
   }

   /** Tears the view down on the main thread; later views are made only on demand. */
   public void destroy() {
      synchronized (this) {
         this.createOnDemand = true;
         this.pendingActions.clear();
      }
      MyApplication.runOnMainThread(new WebViewLoader(this, 1));
   }

   @Override
   public String toString() {
      return "WebViewHolder{version=" + this.version + ", webView=" + this.firstResult + ", userAgent=" + this.secondResult + "}";
   }
}
