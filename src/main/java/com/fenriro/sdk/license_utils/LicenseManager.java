/*
 * Reads license JSON and an expiry flag through CppProxy, which wraps a native handle and forwards
 * each call to a native method. Instances come only from the native factories instance() and
 * create(), and the handle is freed at most once, either by an explicit destroy call or during
 * finalization.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public interface LicenseManager {
    @NonNull
    public abstract String getJson();
    public abstract boolean isExpired();
    @Keep
    final static class CppProxy implements LicenseManager {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        public static native LicenseManager instance();
        public static native LicenseManager create(@NonNull String string);
        private CppProxy(long nativeRef) {
            // A zero handle is rejected so that every forwarded native call receives a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }
        public void _djinni_private_destroy() {
            // getAndSet makes nativeDestroy run at most once, even when an explicit destroy and
            // finalize both run.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
        @Override
        public String getJson() {
            return native_getJson(this.nativeRef);
        }
        private native String native_getJson(long nativeRef);
        @Override
        public boolean isExpired() {
            return native_isExpired(this.nativeRef);
        }
        private native boolean native_isExpired(long nativeRef);
    }
}
