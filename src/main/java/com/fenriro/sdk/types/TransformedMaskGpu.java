/*
 * Immutable pair of TransformedMask metadata and an int mask value, set once in the constructor
 * and read through getters; toString prints both.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class TransformedMaskGpu {

    @NonNull
    final TransformedMask meta;

    /**
     * Stored and returned unchanged, with no validation.
     */
    final int mask;

    @Override
    public String toString() {
        return "TransformedMaskGpu{" +
                "meta=" + meta +
                ",mask=" + mask +
                "}";
    }

    public TransformedMaskGpu(@NonNull TransformedMask meta, int mask) {
        this.meta = meta;
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @NonNull
    public TransformedMask getMeta() {
        return meta;
    }
}
