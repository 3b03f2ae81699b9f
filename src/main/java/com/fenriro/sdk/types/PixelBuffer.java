/*
 * Immutable holder that pairs a Data payload with its PixelFormat and pixel dimensions. The
 * constructor sets every field once, and the getters and toString expose them.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class PixelBuffer {

    @NonNull
    final Data data;

    @NonNull
    final PixelFormat format;

    /**
     * Width and heigth are not range-checked, so zero or negative values are stored as given.
     */
    final int width;

    final int heigth;

    @Override
    public String toString() {
        return "PixelBuffer{" +
                "data=" + data +
                ",format=" + format +
                ",width=" + width +
                ",heigth=" + heigth +
                "}";
    }

    public PixelBuffer(@NonNull Data data, @NonNull PixelFormat format, int width, int heigth) {
        this.data = data;
        this.format = format;
        this.width = width;
        this.heigth = heigth;
    }

    @NonNull
    public Data getData() {
        return data;
    }

    @NonNull
    public PixelFormat getFormat() {
        return format;
    }

    public int getHeigth() {
        return heigth;
    }

    public int getWidth() {
        return width;
    }
}
