/*
 * Wraps one WebView operation as a Consumer, so it can be queued until a WebView exists. Mode 0
 * stops loading, clears the cache and loads a URL; mode 1 evaluates a script; any other mode
 * restores a saved Bundle state. The argument's type must match the mode, because it is cast
 * without any check.
 */
package app.bridge2;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.function.Consumer;

import app.listeners.MediaUtils;

public final class WebViewAction implements Consumer {
   public final Object argument;
   public final int mode;

   public WebViewAction(Object argument, int mode) {
      this.mode = mode;
      this.argument = argument;
   }

   public Consumer andThen(Consumer consumer) {
      int mode = this.mode;
      return Consumer.super.andThen(consumer);
   }

   @Override
   public final void accept(Object value) {
      WebView helper;
      switch (this.mode) {
         case 0 -> {
            String url = (String)this.argument;
            helper = (WebView)value;
            helper.stopLoading();
            helper.clearCache(true);
            helper.loadUrl(url);
         }
         case 1 -> {
            String script = (String)this.argument;
            helper = (WebView)value;

            try {
               // A failure is logged together with the script text and is not rethrown.
               helper.evaluateJavascript(script, null);
            } catch (Throwable e) {
               MediaUtils.logDebug("Failed evaluateJavascript(). script: " + script);
               MediaUtils.logException(e);
            }
         }
         default -> {
            Bundle state = (Bundle)this.argument;
            WebView webView = (WebView)value;
            webView.restoreState(state);
         }
      }
   }
}
