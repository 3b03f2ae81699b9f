package com.fenriro.sdk.offscreen;

import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.NnMode;
import com.fenriro.sdk.recognizer.FaceSearchMode;

/**
 * Configuration for {@link OffscreenEffectPlayer}
 */
@Keep
public class OffscreenEffectPlayerConfig {

    /**
     * Nothing here sets manualAudio, so built configs always carry false.
     */
    @Keep
    public static class Builder {
        private final int fxWidth;
        private final int fxHeight;
        private NnMode nnEnable = NnMode.ENABLE;
        private FaceSearchMode faceSearch = FaceSearchMode.GOOD;
        private boolean jsDebuggerEnable = false;
        private boolean manualAudio = false;
        private final BufferAllocator bufferAllocator;
        private boolean debugSaveFrames = false;
        /**
         * With the default of 100, every 100th frame is saved once saving is enabled. A value of 0
         * makes isSaveFrame throw ArithmeticException.
         */
        private int debugSaveFramesDivider = 100;

        /**
         * Creates Builder instance.
         *
         * @param frameWidth frame width
         * @param frameHeight frame height
         * @param allocator buffer allocator
         */
        public Builder(int frameWidth, int frameHeight, BufferAllocator allocator) {
            // Dimensions are stored as given. Portrait order is imposed later through min/max.
            fxWidth = frameWidth;
            fxHeight = frameHeight;
            bufferAllocator = allocator;
        }

        /**
         * Builds {@link OffscreenEffectPlayerConfig}.
         *
         * @return immutable instance of  {@link OffscreenEffectPlayerConfig}
         */
        @NonNull
        public OffscreenEffectPlayerConfig build() {
            return new OffscreenEffectPlayerConfig(this);
        }

        /**
         * Allows to save frames from pipeline, that is useful for debugging.
         *
         * @param debugSaveFrames if true - save frame
         * @return instance of Builder
         */
        @NonNull
        public Builder setDebugSaveFrames(boolean debugSaveFrames) {
            this.debugSaveFrames = debugSaveFrames;
            return this;
        }

        /**
         * Allows to save every n-th frame from pipeline, that is useful for debugging
         *
         * In order to enable this option properly it's also require to call setDebugSaveFrames.
         *
         * @param n saves every n-th frame
         * @return instance of Builder
         */
        @NonNull
        public Builder setDebugSaveFramesDivider(int n) {
            // n must be non-zero, because isSaveFrame takes k % n.
            this.debugSaveFramesDivider = n;
            return this;
        }

        /**
         * Define face search mode for effect player.
         * {@link com.fenriro.sdk.recognizer.FaceSearchMode#GOOD}
         * by default.
         *
         * @param mode face search mode
         * @return instance of Builder
         */
        @NonNull
        public Builder setFaceSearchMode(@NonNull FaceSearchMode mode) {
            faceSearch = mode;
            return this;
        }

        /**
         * Specifies if remote debugging of JS callbacks processed by effect is enabled.
         *
         * Disabled by default.
         *
         * @param enable enable remote debugging
         * @return instance of Builder
         */
        @NonNull
        public Builder setJsDebuggerEnable(boolean enable) {
            jsDebuggerEnable = enable;
            return this;
        }

        /**
         * Specifies how NN will be used.
         *
         * NNMode.ENABLE by default.
         *
         * @param mode NN mode
         * @return instance of Builder
         */
        @NonNull
        public Builder setNNMode(@NonNull NnMode mode) {
            nnEnable = mode;
            return this;
        }
    }

    private final int fxWidth;
    private final int fxHeight;
    private final NnMode nnEnable;
    private final FaceSearchMode faceSearch;
    private final boolean jsDebuggerEnable;
    private final boolean manualAudio;
    private final BufferAllocator bufferAllocator;
    private final boolean debugSaveFrames;
    private final int debugSaveFramesDivider;

    /**
     * Values are copied, so later Builder calls do not change a built config.
     */
    private OffscreenEffectPlayerConfig(Builder builder) {
        fxWidth = builder.fxWidth;
        fxHeight = builder.fxHeight;
        nnEnable = builder.nnEnable;
        faceSearch = builder.faceSearch;
        jsDebuggerEnable = builder.jsDebuggerEnable;
        manualAudio = builder.manualAudio;
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
    }

    public static Builder newBuilder(@NonNull Size frameSize, BufferAllocator allocator) {
        return new Builder(frameSize.getWidth(), frameSize.getHeight(), allocator);
    }

    /**
     * Returns encapsulated EffectPlayer configuration.
     *
     * @return effect player configuration
     */
    @NonNull
    public EffectPlayerConfiguration getEffectPlayerConfig() {
        // The effect player always receives portrait dimensions. For example, 1920x1080 becomes
        // width 1080 and height 1920.
        return new EffectPlayerConfiguration(getVerticalPictureWidth(), getVerticalPictureHeight(),
                nnEnable, faceSearch, jsDebuggerEnable, manualAudio);
    }

    /**
     * Returns frames max dimension.
     *
     * @return frames max dimension
     */
    public int getMaxDimension() {
        return Math.max(fxWidth, fxHeight);
    }

    /**
     * Returns frames min dimension.
     *
     * @return frames min dimension
     */
    public int getMinDimension() {
        return Math.min(fxWidth, fxHeight);
    }

    @NonNull
    public OffscreenSimpleConfig getSimpleConfig() {
        // A new instance is built on each call. Only the allocator and the debug-saving settings
        // carry over.
        return OffscreenSimpleConfig.newBuilder(bufferAllocator)
                .setDebugSaveFrames(debugSaveFrames)
                .setDebugSaveFramesDivider(debugSaveFramesDivider)
                .build();
    }

    /**
     * Returns vertical picture height.
     *
     * @return vertical picture height
     */
    public int getVerticalPictureHeight() {
        // This always equals getMaxDimension(), whatever order the frame size was given in.
        return Math.max(fxWidth, fxHeight);
    }

    /**
     * Returns vertical picture width.
     *
     * @return vertical picture width
     */
    public int getVerticalPictureWidth() {
        return Math.min(fxWidth, fxHeight);
    }

}
