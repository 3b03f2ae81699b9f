package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class OffscreenSimpleConfig {

    @Keep
    public static class Builder {
        private final BufferAllocator bufferAllocator;
        private boolean debugSaveFrames = false;
        private int debugSaveFramesDivider = 100;

        /**
         * The constructor is private, so newBuilder is the only way in. The allocator is stored
         * unchecked and may be null.
         */
        private Builder(BufferAllocator bufferAllocator){
            this.bufferAllocator = bufferAllocator;
        }

        /**
         * Builds {@link OffscreenSimpleConfig}.
         *
         * @return immutable instance of  {@link OffscreenSimpleConfig}
         */
        @NonNull
        public OffscreenSimpleConfig build() {
            return new OffscreenSimpleConfig(this);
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
            // n must be non-zero when debugSaveFrames is true.
            this.debugSaveFramesDivider = n;
            return this;
        }
    }

    private final boolean debugSaveFrames;
    private final int debugSaveFramesDivider;
    private final BufferAllocator bufferAllocator;

    private OffscreenSimpleConfig(Builder builder) {
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
    }

    public static Builder newBuilder(BufferAllocator allocator) {
        return new Builder(allocator);
    }

    public BufferAllocator getBufferAllocator() {
        return bufferAllocator;
    }

    public boolean isSaveFrame(int k) {
        // && short-circuits, so the modulo runs only when saving is enabled. For example, with
        // divider 100, k = 0 and k = 200 are saved and k = 150 is not.
        return debugSaveFrames && (k % debugSaveFramesDivider == 0);
    }
}
