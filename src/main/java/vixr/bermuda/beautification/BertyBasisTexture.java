package vixr.bermuda.beautification;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The morph basis as a GL texture for BertyWarp's mesh shader: RG32F, one texel per vertex
 * (width = vertexCount) and one row per slot (height = slotCount), read with
 * {@code texelFetch(uBasis, ivec2(vertex, slot), 0).rg}. Must be created and disposed on the
 * thread with the GL context.
 */
public final class BertyBasisTexture {

    private static final int MAX_ERROR_DRAIN = 16;

    private final int[] mScratch = new int[1];
    private int mTextureId;

    private BertyBasisTexture(int textureId) {
        mTextureId = textureId;
    }

    /**
     * Uploads the basis displacements.
     *
     * @return the texture, or null when no texture id was generated, the basis is larger than
     * GL_MAX_TEXTURE_SIZE, or the upload raised a GL error (nothing is left allocated then).
     */
    public static BertyBasisTexture create(BertyBasis basis) {
        int width = basis.vertexCount();
        int height = basis.slotCount();
        int[] scratch = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, scratch, 0);
        if (width > scratch[0] || height > scratch[0]) {
            return null;
        }

        // Row s holds slot s: the slot arrays already are x, y per vertex.
        float[][] displacements = basis.slotDisplacements();
        FloatBuffer texels = ByteBuffer.allocateDirect(width * height * 2 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        for (int slot = 0; slot < height; slot++) {
            texels.put(displacements[slot], 0, width * 2);
        }
        texels.flip();

        // Stale errors would be blamed on the upload.
        drainErrors();
        GLES20.glGenTextures(1, scratch, 0);
        int texture = scratch[0];
        if (texture == 0) {
            return null;
        }
        int[] saved = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, saved, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // texelFetch ignores filtering, but float textures are incomplete with a linear filter on
        // devices without OES_texture_float_linear, so nearest is set.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Rows of RG32F texels are 8-byte aligned, so the default unpack alignment of 4 fits.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RG32F, width, height, 0,
                GLES30.GL_RG, GLES20.GL_FLOAT, texels);
        int error = GLES20.glGetError();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, saved[0]);
        if (error != GLES20.GL_NO_ERROR) {
            drainErrors();
            scratch[0] = texture;
            GLES20.glDeleteTextures(1, scratch, 0);
            return null;
        }
        return new BertyBasisTexture(texture);
    }

    private static void drainErrors() {
        for (int i = 0; i < MAX_ERROR_DRAIN && GLES20.glGetError() != GLES20.GL_NO_ERROR; i++) {
            // Keep reading until the error flags are clear.
        }
    }

    /** The texture id, or 0 after {@link #dispose()}. */
    public int textureId() {
        return mTextureId;
    }

    /** Deletes the texture; a second call does nothing. */
    public void dispose() {
        if (mTextureId != 0) {
            mScratch[0] = mTextureId;
            GLES20.glDeleteTextures(1, mScratch, 0);
            mTextureId = 0;
        }
    }
}
