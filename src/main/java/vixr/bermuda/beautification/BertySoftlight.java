package vixr.bermuda.beautification;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.SystemClock;

import app.webrtc.TextureFramebuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Softlight pass: blends the per-vertex softlight layer ({@link BertySoftlightLayer}, three values
 * per vertex) over the face with a soft-light blend, scaled by {@link BertyConfig#softlight()}.
 *
 * <p>The output is first filled with the input through a full-screen draw whose layer is 0.5,
 * which the soft-light blend leaves unchanged; then the mesh is drawn with the layer. When the
 * warp ran, each vertex is moved by the warp map so the layer follows the deformed face.
 *
 * <p>A GL failure disables the pass for good and releases its GL objects; the input texture is
 * then returned unchanged.
 */
public final class BertySoftlight {

    private static final String TAG = "[BMD] BertySoftlight";

    /**
     * uFull 1 draws a full-screen triangle from gl_VertexID with a neutral layer; otherwise the
     * mesh vertex is projected with {@code uClip} and moved back by the warp map's offset, as in
     * the mask pass.
     */
    private static final String VERTEX_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "layout(location = 0) in vec3 aPosition;\n"
            + "layout(location = 1) in vec3 aLayer;\n"
            + "uniform mat4 uClip;\n"
            + "uniform highp sampler2D uMap;\n"
            + "uniform float uHasMap;\n"
            + "uniform float uFull;\n"
            + "out vec3 vLayer;\n"
            + "void main() {\n"
            + "    if (uFull > 0.5) {\n"
            + "        vec2 position = vec2(gl_VertexID == 1 ? 3.0 : -1.0, gl_VertexID == 2 ? 3.0 : -1.0);\n"
            + "        vLayer = vec3(0.5);\n"
            + "        gl_Position = vec4(position, 0.0, 1.0);\n"
            + "        return;\n"
            + "    }\n"
            + "    vec4 p = uClip * vec4(aPosition, 1.0);\n"
            + "    if (uHasMap > 0.5 && abs(p.w) > 0.0) {\n"
            + "        vec2 screen = clamp(p.xy / p.w * 0.5 + 0.5, 0.0, 1.0);\n"
            + "        vec2 offset = textureLod(uMap, screen, 0.0).rg / " + BertyWarp.MAP_SCALE + ";\n"
            + "        p.xy -= offset * 2.0 * p.w;\n"
            + "    }\n"
            + "    vLayer = aLayer;\n"
            + "    gl_Position = p;\n"
            + "}\n";

    /** Soft-light blend (a layer of 0.5 leaves the base unchanged), mixed in by uStrength. */
    private static final String FRAGMENT_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "uniform highp sampler2D uSource;\n"
            + "uniform vec2 uSize;\n"
            + "uniform float uStrength;\n"
            + "in vec3 vLayer;\n"
            + "layout(location = 0) out vec4 oColor;\n"
            + "void main() {\n"
            + "    vec4 base = texture(uSource, gl_FragCoord.xy / uSize);\n"
            + "    vec3 b = base.rgb;\n"
            + "    vec3 soft = (1.0 - 2.0 * vLayer) * b * b + 2.0 * vLayer * b;\n"
            + "    oColor = vec4(mix(b, soft, uStrength), base.a);\n"
            + "}\n";

    private final BertyGlState mGlState = new BertyGlState();
    private final FaceMeshTransform mTransform = new FaceMeshTransform();

    private boolean mDisposed = false;
    private boolean mDisabled = false;
    private boolean mPrepared = false;

    private int mProgram = 0;
    private int mClipLocation = -1;
    private int mHasMapLocation = -1;
    private int mFullLocation = -1;
    private int mSizeLocation = -1;
    private int mStrengthLocation = -1;
    private final TextureFramebuffer mTarget = new TextureFramebuffer(false);

    private int mVertexCount = 0;
    private FloatBuffer mPositions = null;
    private FloatBuffer mLayer = null;
    private IntBuffer mIndices = null;
    private int[] mUploadedTriangles = null;

    /**
     * Applies the softlight layer. Returns {@code inputTexture} unchanged when the config has no
     * softlight, no face is tracked, the layer is missing or does not fit the mesh, or the pass
     * fails.
     *
     * @param finalMapTextureId the warp's map, or 0 when the warp did not run
     * @param maxOffsetX        the map's largest x offset, px (the whole target is drawn, so it
     *                          bounds nothing here)
     * @param maxOffsetY        the map's largest y offset, px
     */
    public int apply(int inputTexture, int width, int height, FaceMeshSource mesh, BertyConfig config,
                     int finalMapTextureId, float maxOffsetX, float maxOffsetY) {
        try {
            return applyOrThrow(inputTexture, width, height, mesh, config, finalMapTextureId);
        } catch (Throwable t) {
            disable("apply threw " + t);
            return inputTexture;
        }
    }

    private int applyOrThrow(int inputTexture, int width, int height, FaceMeshSource mesh,
                             BertyConfig config, int finalMapTextureId) {
        if (mDisposed || mDisabled || inputTexture <= 0 || width <= 0 || height <= 0
                || config == null || !config.hasSoftlight()
                || mesh == null || !mesh.hasFace()) {
            return inputTexture;
        }
        BertySoftlightLayer layer = BertySoftlightLayer.get();
        float[] vertices = mesh.getVertices();
        int[] triangles = mesh.getTriangles();
        if (layer == null || vertices == null || triangles == null
                || vertices.length / 3 != layer.vertexCount()) {
            return inputTexture;
        }
        if (!mPrepared && !BertyWarp.isOpenGlEs3()) {
            disable("needs OpenGL ES 3");
            return inputTexture;
        }
        mGlState.save(2);
        String failure = null;
        try {
            if (!mPrepared) {
                long prepareStart = SystemClock.elapsedRealtimeNanos();
                failure = prepare(layer);
                BertyPerf.onPrepared(BertyPerf.SOFTLIGHT, prepareStart);
                if (failure != null) {
                    return inputTexture;
                }
            }
            mTarget.setSize(width, height);
            mTarget.bind();
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                failure = "render target incomplete";
                return inputTexture;
            }
            if (!mTransform.update(mesh.getHeadPose(), mesh.getRotation(),
                    mesh.getFrameWidth(), mesh.getFrameHeight(),
                    mesh.getFovXDegrees(), width, height)
                    || !uploadMesh(vertices, triangles)) {
                return inputTexture;
            }
            draw(inputTexture, mTransform.getClipMatrix(), finalMapTextureId, config.softlight(),
                    width, height);
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                BertyWarp.drainErrors();
                failure = "draw glError 0x" + Integer.toHexString(error);
                return inputTexture;
            }
            return mTarget.textureId;
        } finally {
            mGlState.restore();
            if (failure != null) {
                disable(failure);
            }
        }
    }

    /**
     * Frees the index copy of the last drawn mesh while the pass is not drawn; the next drawn frame
     * checks and copies its triangles again. The GL objects stay.
     */
    public void skip() {
        mUploadedTriangles = null;
        mIndices = null;
    }

    /** Permanently stops the pass and releases its GL objects. */
    public void dispose() {
        mDisposed = true;
        releaseGl();
    }

    private boolean uploadMesh(float[] vertices, int[] triangles) {
        int vertexCount = vertices.length / 3;
        if (vertexCount != mVertexCount) {
            return false;
        }
        if (triangles != mUploadedTriangles) {
            if (triangles.length == 0 || triangles.length % 3 != 0) {
                return false;
            }
            for (int index : triangles) {
                if (index < 0 || index >= vertexCount) {
                    return false;
                }
            }
            mIndices = ByteBuffer.allocateDirect(triangles.length * 4)
                    .order(ByteOrder.nativeOrder()).asIntBuffer();
            mIndices.put(triangles).flip();
            mUploadedTriangles = triangles;
        }
        mPositions.clear();
        mPositions.put(vertices, 0, vertexCount * 3).flip();
        return true;
    }

    private void draw(int inputTexture, float[] clip, int mapTexture, float strength,
                      int width, int height) {
        mTarget.bind();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES30.GL_BLEND);
        GLES20.glDisable(GLES30.GL_CULL_FACE);
        GLES20.glDisable(GLES30.GL_DEPTH_TEST);
        GLES20.glDisable(GLES30.GL_SCISSOR_TEST);
        GLES20.glUseProgram(mProgram);
        GLES30.glBindVertexArray(0);
        GLES20.glUniformMatrix4fv(mClipLocation, 1, false, clip, 0);
        GLES20.glUniform1f(mHasMapLocation, mapTexture != 0 ? 1f : 0f);
        GLES20.glUniform2f(mSizeLocation, width, height);
        GLES20.glUniform1f(mStrengthLocation, strength);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mapTexture);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, inputTexture);
        mGlState.bindLinearClampSampler(0);

        // The input everywhere, then the layered face over it.
        GLES20.glUniform1f(mFullLocation, 1f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
        GLES20.glUniform1f(mFullLocation, 0f);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, mLayer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.limit(), GLES20.GL_UNSIGNED_INT, mIndices);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        mGlState.unbindSamplers();
    }

    /** @return null on success, otherwise the failure reason. */
    private String prepare(BertySoftlightLayer layer) {
        BertyWarp.drainErrors();
        mProgram = BertyWarp.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (mProgram == 0) {
            return "program failed";
        }
        mClipLocation = GLES20.glGetUniformLocation(mProgram, "uClip");
        mHasMapLocation = GLES20.glGetUniformLocation(mProgram, "uHasMap");
        mFullLocation = GLES20.glGetUniformLocation(mProgram, "uFull");
        mSizeLocation = GLES20.glGetUniformLocation(mProgram, "uSize");
        mStrengthLocation = GLES20.glGetUniformLocation(mProgram, "uStrength");
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uSource"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uMap"), 1);

        float[] values = layer.layer();
        mVertexCount = layer.vertexCount();
        mLayer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mLayer.put(values).flip();
        mPositions = ByteBuffer.allocateDirect(mVertexCount * 3 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            BertyWarp.drainErrors();
            return "prepare glError 0x" + Integer.toHexString(error);
        }
        mPrepared = true;
        return null;
    }

    private void releaseGl() {
        mTarget.release();
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        mGlState.release();
        mUploadedTriangles = null;
        mIndices = null;
        mPrepared = false;
    }

    /** Disables the pass for good, reports the failure and releases its GL objects. */
    private void disable(String reason) {
        mDisabled = true;
        BertyGlSupport.markPassFailed(BertyGlSupport.FEATURE_SOFTLIGHT, "softlight", reason);
        releaseGl();
    }
}
