/*
 * Creates or tears down the holder's WebView, chosen by mode. Creation builds and configures a
 * WebView and adds it to the holder's container. Then, under the holder lock, it publishes the
 * view and runs every queued pending action against it in order before clearing the queue. Any
 * other mode stops, blanks, pauses, detaches and destroys the current WebView and sets the field
 * to null, also under the holder lock.
 */
package app.bridge2;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.listeners.MediaUtils;
import app.webview.WebViewResult;
import vixr.bermuda.AndroidWebViewJavascriptInterface;

public final class WebViewLoader implements Runnable {
   public final WebViewHolder holder;
   public final int mode;

   public WebViewLoader(WebViewHolder holder, int mode) {
      this.mode = mode;
      this.holder = holder;
   }

   private final void createWebView() {
      WebViewHolder holder = this.holder;
      synchronized(holder) {
         // With createOnDemand set, nothing is created until at least one action is queued.
         if (holder.createOnDemand && holder.pendingActions.isEmpty()) {
            return;
         }
      }

      WebView created;
      try {
         created = new WebView(holder.context);
         created.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
         WebViewResult result = WebViewHolder.createResult(created);
         holder.firstResult = result.first;
         holder.secondResult = result.second;
         // This setting is static, so it turns off remote debugging for every WebView in the
         // process, not only this one.
         WebView.setWebContentsDebuggingEnabled(false);
         WebSettings settings = created.getSettings();
         settings.setTextZoom(100);
         settings.setJavaScriptEnabled(true);
         settings.setDomStorageEnabled(true);
         settings.setMediaPlaybackRequiresUserGesture(false);
         // Page scripts reach native code through the object named MyAndroid.
         created.addJavascriptInterface(new AndroidWebViewJavascriptInterface(holder.context), "MyAndroid");
         created.setWebViewClient(new AppWebViewClient(holder.context));
         created.setWebChromeClient(new AppWebChromeClient());
         // Color 0 is fully transparent, so the container's background shows through.
         created.setBackgroundColor(0);
         holder.container.addView(created);
         holder.container.setVisibility(View.VISIBLE);
         created.requestFocus();
      } catch (Throwable e) {
         MediaUtils.logException(e);
         // retry once after a short delay
         if (!holder.retryScheduled) {
            holder.retryScheduled = true;
            // The retry is a new mode 0 loader, so it checks createOnDemand again before building.
            holder.container.postDelayed(new WebViewLoader(this.holder, 0), 500L);
         }

         return;
      }

      synchronized(holder) {
         holder.webView = created;
         ArrayList pending = holder.pendingActions;
         int size = pending.size();

         for (int i = 0; i < size; i++) {
            Consumer consumer = (Consumer)pending.get(i);

            try {
               // Each action has its own try, so a failing action is logged and the rest still
               // run.
               consumer.accept(created);
            } catch (Throwable e) {
               MediaUtils.logException(e);
            }
         }

         holder.pendingActions.clear();
      }
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0 -> {
            createWebView();
         }
         default -> {
            WebViewHolder holder = this.holder;
            synchronized(holder) {
               if (holder.webView != null) {
                  try {
                     holder.webView.stopLoading();
                     // Loading about:blank replaces the page, so its scripts and media stop before
                     // the view is paused and destroyed.
                     holder.webView.loadUrl("about:blank");
                     holder.webView.onPause();
                     holder.container.removeView(holder.webView);
                     holder.webView.destroy();
                  } catch (Throwable e) {
                     MediaUtils.logException(e);
                  }

                  // The field is cleared even if teardown threw, so a later mode 0 run builds a
                  // fresh view.
                  holder.webView = null;
               }
            }
         }
      }
   }
}
