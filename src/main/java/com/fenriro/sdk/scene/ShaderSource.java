/*
 * Holds a vertex and a fragment shader source string, fixed at construction and read back through
 * getVs and getFs; toString prints both as ShaderSource{vs=...,fs=...}.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * shader source
 */
@Keep
public final class ShaderSource {

    /** vertex shader */
    final String vs;

    /** fragment shader */
    final String fs;

    @Override
    public String toString() {
        return "ShaderSource{"
                + "vs="
                + vs
                + ","
                + "fs="
                + fs
                + "}";
    }

    public ShaderSource(
            @NonNull String vs,
            @NonNull String fs) {
        // @NonNull is only an annotation; nothing here rejects null.
        this.vs = vs;
        this.fs = fs;
    }

    @NonNull
    public String getFs() {
        return this.fs;
    }

    @NonNull
    public String getVs() {
        return this.vs;
    }

}
