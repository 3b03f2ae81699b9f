package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.types.FullImageData;

import o4.b_2;
import o4.d_2;
import o4.e_2;
import o4.f_2;
import o4.g_2;
import o4.j_2;

/**
 * OffscreenEffectPlayer makes it possible to modify images via playing AR effects.
 * <p>
 * Accepts images through any thread via {@link #processImage(Image, ImageOrientation)} or
 * {@link #processFullImageDataNoSkip(FullImageData, ReleaseCallback, long)} and returns the
 * result via {@link ImageProcessedListener} callback.
 * <p>
 * All tasks are posted as messages to an internal handler.
 */
@Keep
public class OffscreenEffectPlayer {
    /**
     * Every operation is a message to this handler, with these codes: 0 release, 1 load, 2 unload,
     * 3 image, 4 full image data, 5 JS call, 6 listener, 7 surface, 8 eval, 9 play, 10 pause, 11
     * stop. Messages run in posting order.
     */
    private final g_2 mHandler;
    private final OffscreenSimpleConfig mConfig;

    /**
     * Creates OffscreenEffectPlayer instance.
     *
     * @param context           application context.
     * @param effectPlayer      effect player to use
     * @param inSize            frames size
     * @param offscreenSimpleConfig configurations
     */
    public OffscreenEffectPlayer(@NonNull Context context, @NonNull EffectPlayer effectPlayer,
                                 @NonNull Size inSize, @NonNull OffscreenSimpleConfig offscreenSimpleConfig) {
        mConfig = offscreenSimpleConfig;
        // Only the application context is passed on, so the player never holds an Activity.
        mHandler = (g_2) new j_2(context.getApplicationContext(), effectPlayer, inSize, offscreenSimpleConfig).e();
    }

    /**
     * Creates OffscreenEffectPlayer instance.
     *
     * @param context          application context.
     * @param config           config
     * @param resourceFileName path to resource
     */
    public OffscreenEffectPlayer(@NonNull Context context, @NonNull OffscreenEffectPlayerConfig config,
                                 @NonNull String resourceFileName) {
        mConfig = config.getSimpleConfig();
        mHandler = (g_2) new j_2(context.getApplicationContext(), config, resourceFileName).e();
    }

    /**
     * Method returns config provided for the player.
     *
     * @return instance
     */
    @NonNull
    public OffscreenSimpleConfig getConfig() {
        return mConfig;
    }

    /**
     * Call a custom method of JS-effect.
     *
     * @param eventName name of method
     * @param jsonArgs arguments of JSON type. NOTE: expects JSON text, never use JSON object!!!
     */
    public void callJsMethod(@NonNull String eventName, @NonNull String jsonArgs) {
        // Both strings travel together in one Pair. They are applied after any earlier queued
        // messages.
        mHandler.sendMessage(mHandler.obtainMessage(5, new Pair<>(eventName, jsonArgs)));
    }

    /**
     * Evaluates a JavaScript Code Snippet
     * @param code JavaScript code for evaluating
     * @param callback with eval result
     */
    public void evalJs(@NonNull String code, JsCallback callback) {
        mHandler.sendMessage(mHandler.obtainMessage(8, new Pair<>(code, callback)));
    }

    /**
     * Loads effect.
     *
     * @param effectNameOrUri effect name or uri
     */
    public void loadEffect(@NonNull String effectNameOrUri) {
        mHandler.sendMessage(mHandler.obtainMessage(1, effectNameOrUri));
    }

    /**
     * Playback of animation/audio/scripts would be PAUSED (as alternative for stop()).
     */
    public void playbackPause() {
        mHandler.sendMessage(mHandler.obtainMessage(10));
    }


    /**
     * Playback of animation/audio/scripts would be STARTED (as alternative for stop()).
     */
    public void playbackPlay() {
        mHandler.sendMessage(mHandler.obtainMessage(9));
    }

    /**
     * Playback of animation/audio/scripts would be STOPPED (as alternative for pause()).
     */
    public void playbackStop() {
        mHandler.sendMessage(mHandler.obtainMessage(11));
    }

    /**
     * Handle image from camera within the effect and get result via {@link ImageProcessedListener}.
     * Release image in the {@link ReleaseCallback}.
     *
     * If you're not using it in camera preview, please consider using
     * {@link #processFullImageDataNoSkip(FullImageData, ReleaseCallback, long)}
     *
     * @param fullImageData buffer with the next frame.
     * @param releaseCallback callback is used to release image buffer.
     */
    public void processFullImageData(@NonNull FullImageData fullImageData, ReleaseCallback releaseCallback, long id) {
        processFullImageData(fullImageData, releaseCallback, b_2.b(fullImageData), id);
    }

    /**
     * Handle image from camera within the effect and get result via {@link ImageProcessedListener}.
     * Release image in the {@link ReleaseCallback}.
     *
     * @param fullImageData buffer with the next frame.
     * @param releaseCallback callback is used to release image buffer.
     * @param imageFormat format to save the image in
     */
    public void processFullImageData(@NonNull FullImageData fullImageData, ReleaseCallback releaseCallback,
                                     @NonNull b_2 imageFormat, long id) {
        // This differs from processFullImageDataNoSkip only in the final true flag. Both post code
        // 4.
        mHandler.sendMessage(mHandler.obtainMessage(4, new f_2(fullImageData, releaseCallback, imageFormat, id, true)));
    }

    /**
     * Handle image from camera within the effect and get result via {@link ImageProcessedListener}.
     * Adds the image to the queue so it is processed in order with further messages.
     * Release image in the {@link ReleaseCallback}.
     *
     * @param fullImageData buffer with the next frame.
     * @param releaseCallback callback is used to release image buffer.
     */
    public void processFullImageDataNoSkip(@NonNull FullImageData fullImageData, ReleaseCallback releaseCallback, long id) {
        mHandler.sendMessage(mHandler.obtainMessage(4, new f_2(fullImageData, releaseCallback, b_2.b(fullImageData), id, false)));
    }

    /**
     * Handle image from camera within the effect and get result via {@link ImageProcessedListener}.
     * Fully async, skips the image if previous image is not processed by the effect.
     *
     * @param image the next frame.
     * @param orientation orientation provider. It's used to correct orientation in the result.
     */
    public void processImage(@NonNull Image image, @NonNull ImageOrientation orientation) {
        Integer fmt = image.getFormat();
        b_2.a(fmt);
        // YUV_420_888 is drawn as I420_BT601_FULL, and every other format as RGBA.
        b_2 drawFmt = (fmt == ImageFormat.YUV_420_888) ? b_2.I420_BT601_FULL : b_2.RGBA;
        processImage(image, orientation, drawFmt);
    }

    /**
     * Handle image from camera within the effect and get result via {@link ImageProcessedListener}.
     * Fully async, skips (and closes) the image if previous image is not processed by the effect.
     *
     * @param image the next frame.
     * @param orientation orientation provider. It's used to correct orientation in the result.
     * @param imageFormat format to save the image in
     */
    public void processImage(@NonNull Image image, @NonNull ImageOrientation orientation,
                             @NonNull b_2 imageFormat) {
        long timestamp = image.getTimestamp();
        // At most one image waits in the queue. A newer frame is closed right away, so the caller
        // must not touch it after this call.
        if (!mHandler.hasMessages(3)) {
            mHandler.sendMessage(mHandler.obtainMessage(3, new e_2(image, orientation, imageFormat, timestamp)));
        } else {
            image.close();
        }
    }

    /**
     * Drops pending messages and releases the player.
     */
    public void release() {
        // Queued control messages are discarded. Queued frames (codes 3 and 4) stay, so the player
        // thread closes or hands them back before the release message runs.
        for (int what = 0; what <= 11; what++) {
            if (what != 3 && what != 4) {
                mHandler.removeMessages(what);
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(0));
    }

    /**
     * Sets callback {@link ImageProcessedListener} to receive processed images.
     *
     * @param imageProcessedListener listener to set
     * @param listenerHandler to listen on
     */
    public void setImageProcessListener(ImageProcessedListener imageProcessedListener, Handler listenerHandler) {
        // The listener is swapped on the player thread. Frames queued before this message still go
        // to the previous listener.
        mHandler.sendMessage(mHandler.obtainMessage(6, new d_2(imageProcessedListener, listenerHandler)));
    }

    /**
     * Set {@link SurfaceTexture} to render the image.
     *
     * @param surfaceTexture to be used
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mHandler.sendMessage(mHandler.obtainMessage(7, surfaceTexture));
    }

    /**
     * Unloads the effect.
     */
    public void unloadEffect() {
        mHandler.sendMessage(mHandler.obtainMessage(2));
    }
}
