/*
 * Immutable render state made of a blending mode plus four switches for depth writes, depth
 * testing, color writes and face culling, all fixed by the constructor and read through getters;
 * toString lists them in field order.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * render state
 */
@Keep
public final class State {

    /** blending mode */
    final BlendingMode blending;

    /** enabling/disabling writing to the Z-buffer */
    final boolean zWrite;

    /** enabling/disabling depth-testing */
    final boolean zTest;

    /** enabling/disabling writing to the Color-buffer */
    final boolean colorWrite;

    /** enabling/disabling culling for faces */
    final boolean backFaces;

    /**
     * The four booleans are positional in the order zWrite, zTest, colorWrite, backFaces, so new
     * State(mode, true, false, true, false) writes depth and color, skips the depth test and
     * leaves backFaces off.
     */
    public State(
            @NonNull BlendingMode blending,
            boolean zWrite,
            boolean zTest,
            boolean colorWrite,
            boolean backFaces) {
        this.blending = blending;
        this.zWrite = zWrite;
        this.zTest = zTest;
        this.colorWrite = colorWrite;
        this.backFaces = backFaces;
    }

    public boolean getBackFaces() {
        return this.backFaces;
    }

    @NonNull
    public BlendingMode getBlending() {
        return this.blending;
    }

    public boolean getColorWrite() {
        return this.colorWrite;
    }

    public boolean getZTest() {
        return this.zTest;
    }

    public boolean getZWrite() {
        return this.zWrite;
    }

    @Override
    public String toString() {
        // Output follows declaration order, e.g.
        // State{blending=...,zWrite=true,zTest=false,colorWrite=true,backFaces=false} for the
        // example above.
        return "State{"
                + "blending="
                + blending
                + ","
                + "zWrite="
                + zWrite
                + ","
                + "zTest="
                + zTest
                + ","
                + "colorWrite="
                + colorWrite
                + ","
                + "backFaces="
                + backFaces
                + "}";
    }

}
