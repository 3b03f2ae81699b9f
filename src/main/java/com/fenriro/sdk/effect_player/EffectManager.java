/*
 * Declares the operations that manage effects: creating and loading them, picking the current one,
 * unloading, registering event, error, hint and activation listeners, and setting output size,
 * volume, render surface and cache limits. CppProxy implements each instance method by passing its
 * native handle and arguments to a matching native method. getEffectInfo is static and native, so
 * it needs no manager instance or handle. Releasing the native object follows the same once-only
 * rule as the effect proxy: explicit destroy or finalizer, whichever runs first.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface EffectManager
{
  @Keep
  public final static class CppProxy implements EffectManager
  {
    /**
     * Set by the first destroy call; later calls see true and skip nativeDestroy.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Handle of the native manager that every instance method forwards.
     */
    private final long nativeRef;
    
    private CppProxy(long nativeRef)
    {
      // A zero handle is refused at construction, so every built proxy holds a nonzero handle.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }
    
    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy()
    {
      // The atomic swap lets exactly one caller release the native manager, even when an explicit
      // destroy and the finalizer overlap.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed) nativeDestroy(this.nativeRef);
    }
    
    /**
     * Releases the native manager if the proxy is collected before any explicit destroy; otherwise
     * the flag makes this a no-op.
     */
    @Override
    public void finalize() throws Throwable
    {
      _djinni_private_destroy();
      super.finalize();
    }
    
    /**
     * The listener object is passed to native code as-is; the add methods each have a matching
     * remove method that takes the same listener type.
     */
    private native void native_addEffectActivatedListener(long nativeRef, EffectActivatedListener listener);
    @Override
    public void addEffectActivatedListener(EffectActivatedListener listener)
    {
      native_addEffectActivatedListener(this.nativeRef, listener);
    }
    
    private native void native_addEffectEventListener(long nativeRef, EffectEventListener listener);
    @Override
    public void addEffectEventListener(EffectEventListener listener)
    {
      native_addEffectEventListener(this.nativeRef, listener);
    }
    
    private native void native_addErrorListener(long nativeRef, ErrorListener listener);
    @Override
    public void addErrorListener(ErrorListener listener)
    {
      native_addErrorListener(this.nativeRef, listener);
    }
    
    private native void native_addHintListener(long nativeRef, HintListener listener);
    @Override
    public void addHintListener(HintListener listener)
    {
      native_addHintListener(this.nativeRef, listener);
    }
    
    /**
     * Both limits go to native code unchanged, without range checks in Java.
     */
    private native void native_changeCacheQuota(long nativeRef, int recognizer_size, int texture_count);
    @Override
    public void changeCacheQuota(int recognizer_size, int texture_count)
    {
      native_changeCacheQuota(this.nativeRef, recognizer_size, texture_count);
    }
    
    /**
     * Static, so effect details for a path can be read without a manager; the result is an
     * EffectInfo built on the native side.
     */
    @NonNull
    public static native EffectInfo getEffectInfo(@NonNull String effectPath);
    
    /**
     * Returns an Effect made by native code for the given path.
     */
    private native Effect native_createEffect(long nativeRef, String effectPath);
    @Override
    public Effect createEffect(String effectPath)
    {
      return native_createEffect(this.nativeRef, effectPath);
    }
    
    private native Effect native_current(long nativeRef);
    @Override
    public Effect current()
    {
      return native_current(this.nativeRef);
    }
    
    private native void native_disableSurfacePresentation(long nativeRef);
    @Override
    public void disableSurfacePresentation()
    {
      native_disableSurfacePresentation(this.nativeRef);
    }
    
    private native void native_forceCacheReload(long nativeRef);
    @Override
    public void forceCacheReload()
    {
      native_forceCacheReload(this.nativeRef);
    }
    
    /**
     * load and loadAsync take the same path argument and both return an Effect; how they differ is
     * decided by the native side.
     */
    private native Effect native_load(long nativeRef, String effectPath);
    @Override
    public Effect load(String effectPath)
    {
      return native_load(this.nativeRef, effectPath);
    }
    
    private native Effect native_loadAsync(long nativeRef, String effectPath);
    @Override
    public Effect loadAsync(String effectPath)
    {
      return native_loadAsync(this.nativeRef, effectPath);
    }
    
    private native void native_removeEffectActivatedListener(long nativeRef, EffectActivatedListener listener);
    @Override
    public void removeEffectActivatedListener(EffectActivatedListener listener)
    {
      native_removeEffectActivatedListener(this.nativeRef, listener);
    }
    
    private native void native_removeEffectEventListener(long nativeRef, EffectEventListener listener);
    @Override
    public void removeEffectEventListener(EffectEventListener listener)
    {
      native_removeEffectEventListener(this.nativeRef, listener);
    }
    
    private native void native_removeErrorListener(long nativeRef, ErrorListener listener);
    @Override
    public void removeErrorListener(ErrorListener listener)
    {
      native_removeErrorListener(this.nativeRef, listener);
    }
    
    private native void native_removeHintListener(long nativeRef, HintListener listener);
    @Override
    public void removeHintListener(HintListener listener)
    {
      native_removeHintListener(this.nativeRef, listener);
    }
    
    /**
     * Hands the given Effect proxy back to native code to become the current effect.
     */
    private native void native_setCurrentEffect(long nativeRef, Effect instance);
    @Override
    public void setCurrentEffect(Effect instance)
    {
      native_setCurrentEffect(this.nativeRef, instance);
    }
    
    /**
     * Width and height pass through unchanged; the interface documents them as the size of the
     * output frames.
     */
    private native void native_setEffectSize(long nativeRef, int render_width, int render_height);
    @Override
    public void setEffectSize(int render_width, int render_height)
    {
      native_setEffectSize(this.nativeRef, render_width, render_height);
    }
    
    /**
     * The volume value is forwarded as given; any range rules are applied in native code.
     */
    private native void native_setEffectVolume(long nativeRef, float volume);
    @Override
    public void setEffectVolume(float volume)
    {
      native_setEffectVolume(this.nativeRef, volume);
    }
    
    /**
     * The surface description passes to native code unchanged.
     */
    private native void native_setRenderSurface(long nativeRef, SurfaceData surface_data);
    @Override
    public void setRenderSurface(SurfaceData surface_data)
    {
      native_setRenderSurface(this.nativeRef, surface_data);
    }
    
    /**
     * Passes the Effect proxy to native code; the proxy's own destroy flag and handle are left
     * untouched here.
     */
    private native void native_unload(long nativeRef, Effect instance);
    @Override
    public void unload(Effect instance)
    {
      native_unload(this.nativeRef, instance);
    }
  }
  public void addEffectActivatedListener(EffectActivatedListener listener);
  public void addEffectEventListener(EffectEventListener listener);
  public void addErrorListener(ErrorListener listener);
  public void addHintListener(HintListener listener);
  /**
   * Change cache behavior
   * @param recognizer_size Cache size for recognizer data
   * @param texture_count Number of textures can be cached
   */
  public void changeCacheQuota(int recognizer_size, int texture_count);
  /**
   * Returns an Effect for the given path through the native manager.
   */
  public Effect createEffect(@NonNull String path);
  public Effect current();
  public void disableSurfacePresentation();
  public void forceCacheReload();
  public Effect load(@NonNull String path);
  public Effect loadAsync(@NonNull String path);
  public void removeEffectActivatedListener(EffectActivatedListener listener);
  public void removeEffectEventListener(EffectEventListener listener);
  public void removeErrorListener(ErrorListener listener);
  public void removeHintListener(HintListener listener);
  /**
   * The effect is passed as a proxy object and becomes the one current returns, as far as native
   * code allows.
   */
  public void setCurrentEffect(Effect effect);
  /**
   * @param render_width Width of output frames
   * @param render_height Height of output frames
   */
  public void setEffectSize(int render_width, int render_height);
  public void setEffectVolume(float volume);
  /**
   * Set rendering surface for current effect_player.
   */
  public void setRenderSurface(@NonNull SurfaceData surface);
  /**
   * Unload effect
   */
  public void unload(Effect effect);
}
