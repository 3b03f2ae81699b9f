/*
 * Declares haptic feedback triggers and a CppProxy whose methods each forward to a private native
 * method with the proxy's nativeRef; apart from the zero check, the only Java-side logic is handle
 * bookkeeping. Instances come from the static native CppProxy.create factory, since the
 * constructor is private. Two queries report whether the iOS and Android haptic APIs are
 * available, and every trigger, from light to peak, takes no arguments except vibrateWithParams.
 * The native object is released at most once, through _djinni_private_destroy or finalize, and
 * triggers must not be called after that.
 */
package com.fenriro.sdk.spal;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface Haptic {

    /**
     * Availability is asked of native code on each call; the proxy stores no result, so callers
     * that check once must keep the answer themselves.
     */
    public boolean isIosApiAvailable();

    public boolean isAndroidApiAvailable();

    /**
     * Triggers a light haptic event
     */
    public void light();

    /**
     * Triggers a medium haptic event
     */
    public void medium();

    /**
     * Triggers a heavy haptic event
     */
    public void heavy();

    /**
     * Triggers a selection haptic event
     */
    public void selection();

    /**
     * Triggers a success haptic event
     */
    public void success();

    /**
     * Triggers a warning haptic event
     */
    public void warning();

    /**
     * Triggers a vibration
     */
    public void vibrate();

    /**
     * Triggers a vibration with the given parameters
     * @param duration duration of haptic event
     * @param amplitude strength of vibration
     */
    public void vibrateWithParams(long duration, int amplitude);

    /**
     * Triggers an error haptic event
     */
    public void error();

    /**
     * Triggers a pop haptic event
     */
    public void pop();

    /**
     * canceled, tryAgain, failed and peak work like the documented triggers: no arguments, no
     * return value, one native call each.
     */
    public void canceled();

    public void tryAgain();

    public void failed();

    public void peak();

    @Keep
    static final class CppProxy implements Haptic
    {
        /**
         * Guards the release: getAndSet lets only the first destroy or finalize call reach
         * nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A proxy built from a zero handle never exists; construction throws instead.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            if (destroyed.getAndSet(true)) return;
            nativeDestroy(this.nativeRef);
        }
        /**
         * Covers proxies that were never destroyed explicitly; an earlier destroy makes this a
         * no-op before super.finalize.
         */
        @Override
        public void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public boolean isIosApiAvailable()
        {
            return native_isIosApiAvailable(this.nativeRef);
        }
        private native boolean native_isIosApiAvailable(long _nativeRef);

        @Override
        public boolean isAndroidApiAvailable()
        {
            return native_isAndroidApiAvailable(this.nativeRef);
        }
        private native boolean native_isAndroidApiAvailable(long _nativeRef);

        @Override
        public void light()
        {
            native_light(this.nativeRef);
        }
        private native void native_light(long _nativeRef);

        @Override
        public void medium()
        {
            native_medium(this.nativeRef);
        }
        private native void native_medium(long _nativeRef);

        @Override
        public void heavy()
        {
            native_heavy(this.nativeRef);
        }
        private native void native_heavy(long _nativeRef);

        @Override
        public void selection()
        {
            native_selection(this.nativeRef);
        }
        private native void native_selection(long _nativeRef);

        @Override
        public void success()
        {
            native_success(this.nativeRef);
        }
        private native void native_success(long _nativeRef);

        @Override
        public void warning()
        {
            native_warning(this.nativeRef);
        }
        private native void native_warning(long _nativeRef);

        @Override
        public void vibrate()
        {
            native_vibrate(this.nativeRef);
        }
        private native void native_vibrate(long _nativeRef);

        /**
         * Duration (long) and amplitude (int) pass through unchanged with no Java-side range
         * check, so a call like vibrateWithParams(200, 128) hands exactly 200 and 128 to native
         * code.
         */
        @Override
        public void vibrateWithParams(long duration, int amplitude)
        {
            native_vibrateWithParams(this.nativeRef, duration, amplitude);
        }
        private native void native_vibrateWithParams(long _nativeRef, long duration, int amplitude);

        @Override
        public void error()
        {
            native_error(this.nativeRef);
        }
        private native void native_error(long _nativeRef);

        @Override
        public void pop()
        {
            native_pop(this.nativeRef);
        }
        private native void native_pop(long _nativeRef);

        @Override
        public void canceled()
        {
            native_canceled(this.nativeRef);
        }
        private native void native_canceled(long _nativeRef);

        @Override
        public void tryAgain()
        {
            native_tryAgain(this.nativeRef);
        }
        private native void native_tryAgain(long _nativeRef);

        @Override
        public void failed()
        {
            native_failed(this.nativeRef);
        }
        private native void native_failed(long _nativeRef);

        @Override
        public void peak()
        {
            native_peak(this.nativeRef);
        }
        private native void native_peak(long _nativeRef);

        /**
         * Native factory and the only way this interface offers to obtain a Haptic; each call asks
         * native code for an instance, and the returned object is decided on the native side.
         */
        public static native Haptic create();
    }
}
