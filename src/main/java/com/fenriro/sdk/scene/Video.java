/*
 * Declares a video resource and a CppProxy that forwards each call, with its nativeRef handle, to
 * a matching private native method. Loading takes either a path or a file descriptor plus an
 * optional listener, and the outcome is reported through that listener. Rate, current path,
 * rotation angle and size are read from native code on every call rather than cached in Java.
 * asImage and asMedia return other views of the same resource. The proxy releases its native
 * object at most once, through _djinni_private_destroy or finalize.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Video file resources
 */
@Keep
public interface Video {
    /**
     * Asynchronously load video file using absolute path.
     *
     * @param videoPath absolute file path
     * @param listener callback listener, can be null
     */
    public void load(@NonNull String videoPath, VideoLoadingResultListener listener);

    /**
     * Asynchronously load video file using file descriptor.
     *
     * @param fd file descriptor of the video
     * @param listener callback listener, can be null
     */
    public void loadByFd(int fd, VideoLoadingResultListener listener);

    /**
     * getRate and setRate pass a plain float through; the Java side applies no range check, so a
     * value such as 0 or a negative rate reaches native code as is.
     */
    public float getRate();

    public void setRate(float rate);

    /**
     * Returns path of current video set to the resource.
     */
    @NonNull
    public String getCurrentVideo();

    public float getRotationAngle();

    /**
     * Each read of width or height goes to native code; no size is stored in this proxy.
     */
    public int getWidth();

    public int getHeight();

    /**
     * Converts Video resource into Image
     */
    public Image asImage();

    /**
     * Converts Video resource into Media
     */
    public Media asMedia();

    @Keep
    static final class CppProxy implements Video
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        /**
         * Zero handles are refused, so each proxy holds a nonzero nativeRef for its whole life.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * getAndSet makes the release a one-shot step: the first call destroys, and later calls,
         * including finalize, return at once.
         */
        public void _djinni_private_destroy()
        {
            if (destroyed.getAndSet(true)) return;
            nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        @Override
        public void load(String videoPath, VideoLoadingResultListener listener)
        {
            // Returns once the native call returns; per the interface doc the load itself is
            // asynchronous, and a null listener is passed through unchanged.
            native_load(this.nativeRef, videoPath, listener);
        }
        private native void native_load(long _nativeRef, String videoPath, VideoLoadingResultListener listener);

        @Override
        public void loadByFd(int videoFd, VideoLoadingResultListener listener)
        {
            native_loadByFd(this.nativeRef, videoFd, listener);
        }
        private native void native_loadByFd(long _nativeRef, int videoFd, VideoLoadingResultListener listener);

        @Override
        public float getRate()
        {
            return native_getRate(this.nativeRef);
        }
        private native float native_getRate(long _nativeRef);

        @Override
        public void setRate(float rate)
        {
            native_setRate(this.nativeRef, rate);
        }
        private native void native_setRate(long _nativeRef, float rate);

        @Override
        public String getCurrentVideo()
        {
            return native_getCurrentVideo(this.nativeRef);
        }
        private native String native_getCurrentVideo(long _nativeRef);

        @Override
        public float getRotationAngle()
        {
            return native_getRotationAngle(this.nativeRef);
        }
        private native float native_getRotationAngle(long _nativeRef);

        @Override
        public int getWidth()
        {
            return native_getWidth(this.nativeRef);
        }
        private native int native_getWidth(long _nativeRef);

        @Override
        public int getHeight()
        {
            return native_getHeight(this.nativeRef);
        }
        private native int native_getHeight(long _nativeRef);

        @Override
        public Image asImage()
        {
            return native_asImage(this.nativeRef);
        }
        private native Image native_asImage(long _nativeRef);

        @Override
        public Media asMedia()
        {
            return native_asMedia(this.nativeRef);
        }
        private native Media native_asMedia(long _nativeRef);
    }
}
