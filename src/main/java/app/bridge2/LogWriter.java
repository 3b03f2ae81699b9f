package app.bridge2;

import java.util.Vector;

import org.json.JSONObject;

/**
 * The one writer from native code to the page (DebugLog.log). Scripts are AndroidHandler calls
 * that run in the page's web view through WebViewAction mode 1. Until the page calls
 * runFirstScript, scriptReady is false: a script posted with keep true waits in pendingScripts,
 * and runFirstScript replays them in order under this object's lock; one posted with keep false
 * is dropped. Answers to a callback id go out at once as
 * AndroidHandler.callback("id", values...), since the page that asked is running.
 */
public final class LogWriter {
   public boolean scriptReady;
   public final Vector<String> pendingScripts = new Vector<>();
   public WebViewHolder holder;

   /**
    * A new holder means a new page, which announces itself again with runFirstScript. null
    * detaches the writer, so later scripts have no target.
    */
   public synchronized void setWebView(WebViewHolder holder) {
      this.holder = holder;
      this.scriptReady = false;
   }

   public synchronized void runScript(String script, boolean keep) {
      if (!this.scriptReady) {
         if (keep) {
            this.pendingScripts.add(script);
         }
         return;
      }
      // Posted under the lock, so scripts reach the main thread in the order they were written.
      WebViewHolder holder = this.holder;
      if (holder != null) {
         holder.runAction(new WebViewAction(script, 1));
      }
   }

   /** Calls AndroidHandler.name(args); args is already JavaScript, e.g. "'id'" or a JSON object. */
   public void emit(String name, String args) {
      runScript("AndroidHandler." + name + "(" + args + ")", true);
   }

   /** value as a string (or null), then flag, which the page reads as given. */
   public void callback(String callbackId, String value, boolean flag) {
      answer(callbackId, literal(value) + ", " + flag);
   }

   public void callbackBool(String callbackId, boolean value) {
      answer(callbackId, String.valueOf(value));
   }

   public void callbackLong(long value, String callbackId) {
      answer(callbackId, Long.toString(value));
   }

   public void callbackFloat(String callbackId, float value) {
      answer(callbackId, Float.toString(value));
   }

   public void callbackPair(String callbackId, Object first, Object second) {
      answer(callbackId, literal(first) + ", " + literal(second));
   }

   private synchronized void answer(String callbackId, String args) {
      WebViewHolder holder = this.holder;
      if (holder != null) {
         String script = "AndroidHandler.callback(" + literal(callbackId) + ", " + args + ")";
         holder.runAction(new WebViewAction(script, 1));
      }
   }

   /** Strings become quoted JavaScript strings; null, booleans and numbers are written as is. */
   private static String literal(Object value) {
      if (value instanceof String) {
         return JSONObject.quote((String) value);
      }
      return String.valueOf(value);
   }
}
