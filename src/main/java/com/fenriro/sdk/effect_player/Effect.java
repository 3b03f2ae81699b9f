/*
 * Declares the operations on a loaded effect: activation with four integer bounds, JavaScript
 * calls and evaluation, state deserialization, dumps, reset, and access to its scene and URL.
 * CppProxy implements them by holding a native handle and forwarding each call to a matching
 * native method, so every result comes straight from native code. Native resources are released
 * once, by whichever comes first of an explicit _djinni_private_destroy call or the finalizer.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.scene.Scene;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Effect
{
  @Keep
  public final static class CppProxy implements Effect
  {
    /**
     * Records whether the native object has been released, so that release happens at most once
     * even when both destroy paths run.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Handle of the native object that every native method receives as its first argument.
     */
    private final long nativeRef;
    
    /**
     * Private, so Java code outside this class cannot build a proxy; a zero handle throws before
     * any field is set.
     */
    private CppProxy(long nativeRef)
    {
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }
    
    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy()
    {
      // getAndSet returns the previous value, so only the first caller sees false and calls
      // nativeDestroy, even if two threads race here.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed) nativeDestroy(this.nativeRef);
    }
    
    /**
     * Releases the native object when the proxy is collected without an explicit destroy; the flag
     * turns this into a no-op after a destroy.
     */
    @Override
    public void finalize() throws Throwable
    {
      _djinni_private_destroy();
      super.finalize();
    }
    
    private native void native_activate(long nativeRef, int left, int top, int right, int bottom);
    @Override
    public void activate(int left, int top, int right, int bottom)
    {
      // Passes the four integers through in the order they arrive, with no checks in Java.
      native_activate(this.nativeRef, left, top, right, bottom);
    }
    
    private native void native_callJsMethod(long nativeRef, String method, String params);
    @Override
    public void callJsMethod(String method, String params)
    {
      native_callJsMethod(this.nativeRef, method, params);
    }
    
    private native void native_deserialize(long nativeRef, String jsonState);
    @Override
    public void deserialize(String jsonState)
    {
      native_deserialize(this.nativeRef, jsonState);
    }
    
    private native void native_dump(long nativeRef);
    @Override
    public void dump()
    {
      native_dump(this.nativeRef);
    }
    
    private native void native_dumpFs(long nativeRef, String path);
    @Override
    public void dumpFs(String path)
    {
      native_dumpFs(this.nativeRef, path);
    }
    
    private native String native_dumpJson(long nativeRef);
    @Override
    public String dumpJson()
    {
      return native_dumpJson(this.nativeRef);
    }
    
    /**
     * The callback object is handed to native code unchanged; when and on which thread it is
     * called is decided there.
     */
    private native void native_evalJs(long nativeRef, String js, JsCallback cb);
    @Override
    public void evalJs(String js, JsCallback cb)
    {
      native_evalJs(this.nativeRef, js, cb);
    }
    
    /**
     * Unlike evalJs, returns the result directly as a string instead of through a callback.
     */
    private native String native_evalJsSync(long nativeRef, String expr);
    @Override
    public String evalJsSync(String expr)
    {
      return native_evalJsSync(this.nativeRef, expr);
    }
    
    private native void native_reset(long nativeRef);
    @Override
    public void reset()
    {
      native_reset(this.nativeRef);
    }
    
    /**
     * Returns whatever Scene object the native side builds for this effect.
     */
    private native Scene native_scene(long nativeRef);
    @Override
    public Scene scene()
    {
      return native_scene(this.nativeRef);
    }
    
    private native String native_url(long nativeRef);
    @Override
    public String url()
    {
      return native_url(this.nativeRef);
    }
  }
  /**
   * The four values go to the native side unchanged.
   */
  public void activate(int size_x, int size_y, int offset_x, int offset_y);
  /**
   * Call JS API method of effect
   */
  public void callJsMethod(@NonNull String method, @NonNull String params);
  public void deserialize(@NonNull String params);
  public void dump();
  public void dumpFs(@NonNull String path);
  @NonNull
  public String dumpJson();
  /**
   * Execute JS code in context of current effect.
   */
  public void evalJs(@NonNull String params, JsCallback cb);
  /**
   * Execute JS code in context of current effect.
   */
  @NonNull
  public String evalJsSync(@NonNull String params);
  public void reset();
  public Scene scene();
  /**
   * URL of loaded effect
   */
  @NonNull
  public String url();
}
