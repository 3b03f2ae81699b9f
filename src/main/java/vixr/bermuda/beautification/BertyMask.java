package vixr.bermuda.beautification;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.SystemClock;

import app.webrtc.TextureFramebuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;

import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

/**
 * Mask pass: draws the face mesh with the makeup atlas mapped on it through the head model's UVs,
 * so each channel of the output holds one atlas mask in screen space. The makeup pass reads a
 * region's coverage from the channel its recolor entry names (polygon:R/G/B directly, atlas:name
 * through {@link BertyAtlas#channel(String)}).
 *
 * <p>When the warp ran, each vertex is moved by the warp map so the mask follows the deformed
 * face. A GL failure disables the pass for good and releases its GL objects; apply then returns
 * 0, which makes the makeup pass pass its input through.
 */
public final class BertyMask {

    private static final String TAG = "[BMD] BertyMask";

    /** Pixels added around the moved bounds before the scissor is set. */
    private static final int BOUNDS_MARGIN = 2;

    /**
     * Projects each mesh vertex with {@code uClip}. With a warp map, the vertex is moved back by
     * the map's offset at its screen position: the warp shows at q the content of q + offset(q),
     * so content at p lands near p - offset(p).
     */
    private static final String VERTEX_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "layout(location = 0) in vec3 aPosition;\n"
            + "layout(location = 1) in vec2 aUv;\n"
            + "uniform mat4 uClip;\n"
            + "uniform highp sampler2D uMap;\n"
            + "uniform float uHasMap;\n"
            + "out vec2 vUv;\n"
            + "void main() {\n"
            + "    vec4 p = uClip * vec4(aPosition, 1.0);\n"
            + "    if (uHasMap > 0.5 && abs(p.w) > 0.0) {\n"
            + "        vec2 screen = clamp(p.xy / p.w * 0.5 + 0.5, 0.0, 1.0);\n"
            + "        vec2 offset = textureLod(uMap, screen, 0.0).rg / " + BertyWarp.MAP_SCALE + ";\n"
            + "        p.xy -= offset * 2.0 * p.w;\n"
            + "    }\n"
            + "    vUv = aUv;\n"
            + "    gl_Position = p;\n"
            + "}\n";

    /** Copies the four atlas channels. */
    private static final String FRAGMENT_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "uniform highp sampler2D uAtlas;\n"
            + "in vec2 vUv;\n"
            + "layout(location = 0) out vec4 oMask;\n"
            + "void main() {\n"
            + "    oMask = texture(uAtlas, vUv);\n"
            + "}\n";

    /* ── Mask definition: the head model whose UVs place the atlas on the mesh ── */

    private static volatile boolean sDefinitionValid;
    private static volatile boolean sDefinitionChecked;
    private static final Object LOCK = new Object();

    /**
     * Checks once that the head model (res/raw/average_head_model) defines one UV per vertex and
     * only triangles over those vertices; later calls return the cached answer.
     */
    public static boolean checkDefinition() {
        if (!sDefinitionChecked) {
            synchronized (LOCK) {
                if (!sDefinitionChecked) {
                    sDefinitionValid = loadDefinition();
                    sDefinitionChecked = true;
                }
            }
        }
        return sDefinitionValid;
    }

    /** true once {@link #checkDefinition()} has run. */
    public static boolean definitionChecked() {
        return sDefinitionChecked;
    }

    private static boolean loadDefinition() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return false;
        }
        try (InputStream stream = context.getResources().openRawResource(R.raw.average_head_model)) {
            return isValidDefinition(stream);
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * An OBJ stream is a valid definition when it has as many vt as v rows (more than zero) and
     * every face is a triangle whose corners use the same v and vt index within range.
     */
    static boolean isValidDefinition(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        int vertexCount = 0;
        int uvCount = 0;
        int maxIndex = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            if ("v".equals(fields[0])) {
                vertexCount++;
            } else if ("vt".equals(fields[0])) {
                if (fields.length < 3) return false;
                uvCount++;
            } else if ("f".equals(fields[0])) {
                if (fields.length != 4) return false;
                for (int i = 1; i < 4; i++) {
                    String[] corner = fields[i].split("/", -1);
                    if (corner.length < 2) return false;
                    int vertex;
                    int uv;
                    try {
                        vertex = Integer.parseInt(corner[0]);
                        uv = Integer.parseInt(corner[1]);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (vertex != uv || vertex < 1) return false;
                    maxIndex = Math.max(maxIndex, vertex);
                }
            }
        }
        return vertexCount > 0 && vertexCount == uvCount && maxIndex <= vertexCount;
    }

    /* ── Pass state ── */

    private final BertyGlState mGlState = new BertyGlState();
    private final FaceMeshTransform mTransform = new FaceMeshTransform();
    private final int[] mScratch = new int[1];

    private boolean mDisposed = false;
    private boolean mDisabled = false;
    private boolean mPrepared = false;

    private int mProgram = 0;
    private int mClipLocation = -1;
    private int mHasMapLocation = -1;
    private int mAtlasTexture = 0;
    private final TextureFramebuffer mTarget = new TextureFramebuffer(false);

    private int mVertexCount = 0;
    private FloatBuffer mPositions = null;
    private FloatBuffer mUvs = null;
    private IntBuffer mIndices = null;
    private int[] mUploadedTriangles = null;

    /** {left, bottom, right, top} in pixels of the last mask, widened by the warp offset. */
    private final float[] mBounds = new float[4];
    private boolean mHasBounds = false;

    /**
     * Draws the mask of the tracked face. Returns the mask texture, or 0 when no face is tracked,
     * the atlas is not loaded or the pass fails.
     *
     * @param finalMapTextureId the warp's map, or 0 when the warp did not run
     * @param maxOffsetX        the map's largest x offset, px
     * @param maxOffsetY        the map's largest y offset, px
     * @param stateSaved        true when the caller saved the GL state around this call
     */
    public int apply(FaceMeshSource mesh, int finalMapTextureId, float maxOffsetX, float maxOffsetY,
                     int width, int height, boolean stateSaved) {
        try {
            return applyOrThrow(mesh, finalMapTextureId, maxOffsetX, maxOffsetY, width, height,
                    stateSaved);
        } catch (Throwable t) {
            disable("apply threw " + t);
            return 0;
        }
    }

    private int applyOrThrow(FaceMeshSource mesh, int finalMapTextureId, float maxOffsetX,
                             float maxOffsetY, int width, int height, boolean stateSaved) {
        mHasBounds = false;
        if (mDisposed || mDisabled || width <= 0 || height <= 0
                || mesh == null || !mesh.hasFace() || !checkDefinition()) {
            return 0;
        }
        BertyAtlas atlas = BertyAtlas.get();
        float[] vertices = mesh.getVertices();
        int[] triangles = mesh.getTriangles();
        // The atlas UVs are indexed by mesh vertex, so both must have the same vertex count.
        if (atlas == null || vertices == null || triangles == null
                || vertices.length / 3 != atlas.vertexCount()) {
            return 0;
        }
        if (!mPrepared && !BertyWarp.isOpenGlEs3()) {
            disable("needs OpenGL ES 3");
            return 0;
        }
        if (!stateSaved) {
            mGlState.save(2);
        }
        String failure = null;
        try {
            if (!mPrepared) {
                long prepareStart = SystemClock.elapsedRealtimeNanos();
                failure = prepare(atlas);
                BertyPerf.onPrepared(BertyPerf.MASK, prepareStart);
                if (failure != null) {
                    return 0;
                }
            }
            mTarget.setSize(width, height);
            mTarget.bind();
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                failure = "render target incomplete";
                return 0;
            }
            if (!mTransform.update(mesh.getHeadPose(), mesh.getRotation(),
                    mesh.getFrameWidth(), mesh.getFrameHeight(),
                    mesh.getFovXDegrees(), width, height)) {
                return 0;
            }
            float[] clip = mTransform.getClipMatrix();
            if (!computeBounds(vertices, clip, width, height, maxOffsetX, maxOffsetY)
                    || !uploadMesh(vertices, triangles)) {
                mHasBounds = false;
                return 0;
            }
            draw(clip, finalMapTextureId, width, height);
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                BertyWarp.drainErrors();
                mHasBounds = false;
                failure = "draw glError 0x" + Integer.toHexString(error);
                return 0;
            }
            return mTarget.textureId;
        } finally {
            if (!stateSaved) {
                mGlState.restore();
            }
            if (failure != null) {
                disable(failure);
            }
        }
    }

    /**
     * Writes the bounds of the last mask, {left, bottom, right, top} in pixels, into {@code out}.
     * Returns false, leaving {@code out} alone, when the last apply drew no mask.
     */
    public boolean movedBounds(float[] out) {
        if (!mHasBounds) {
            return false;
        }
        System.arraycopy(mBounds, 0, out, 0, 4);
        return true;
    }

    /**
     * Forgets the last mask's bounds and frees the index copy of its mesh while the pass is not
     * drawn; the next drawn frame checks and copies its triangles again. The GL objects stay.
     */
    public void skip() {
        mHasBounds = false;
        mUploadedTriangles = null;
        mIndices = null;
    }

    /** Permanently stops the pass and releases its GL objects. */
    public void dispose() {
        mDisposed = true;
        skip();
        releaseGl();
    }

    /** The projected x/y range of the mesh in pixels, widened by the warp's largest offset. */
    private boolean computeBounds(float[] vertices, float[] clip, int width, int height,
                                  float maxOffsetX, float maxOffsetY) {
        float left = Float.POSITIVE_INFINITY;
        float bottom = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float top = Float.NEGATIVE_INFINITY;
        for (int p = 0; p + 2 < vertices.length; p += 3) {
            float x = vertices[p];
            float y = vertices[p + 1];
            float z = vertices[p + 2];
            float w = clip[3] * x + clip[7] * y + clip[11] * z + clip[15];
            if (!(Math.abs(w) > 0f)) {
                continue;
            }
            float sx = ((clip[0] * x + clip[4] * y + clip[8] * z + clip[12]) / w * 0.5f + 0.5f) * width;
            float sy = ((clip[1] * x + clip[5] * y + clip[9] * z + clip[13]) / w * 0.5f + 0.5f) * height;
            left = Math.min(left, sx);
            right = Math.max(right, sx);
            bottom = Math.min(bottom, sy);
            top = Math.max(top, sy);
        }
        // Negated so that NaN and an empty range both fail.
        if (!(right > left && top > bottom) || Float.isInfinite(right - left)
                || Float.isInfinite(top - bottom)) {
            return false;
        }
        mBounds[0] = left - Math.abs(maxOffsetX);
        mBounds[1] = bottom - Math.abs(maxOffsetY);
        mBounds[2] = right + Math.abs(maxOffsetX);
        mBounds[3] = top + Math.abs(maxOffsetY);
        mHasBounds = true;
        return true;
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

    private void draw(float[] clip, int mapTexture, int width, int height) {
        mTarget.bind();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES30.GL_BLEND);
        GLES20.glDisable(GLES30.GL_CULL_FACE);
        GLES20.glDisable(GLES30.GL_DEPTH_TEST);
        // Everything outside the mesh is no coverage; only the bounds are drawn.
        if (!BertyGlState.clearAndScissor(mBounds, BOUNDS_MARGIN, width, height)) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES30.glBindVertexArray(0);
        GLES20.glUniformMatrix4fv(mClipLocation, 1, false, clip, 0);
        GLES20.glUniform1f(mHasMapLocation, mapTexture != 0 ? 1f : 0f);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mapTexture);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mAtlasTexture);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, mUvs);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.limit(), GLES20.GL_UNSIGNED_INT, mIndices);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glDisable(GLES30.GL_SCISSOR_TEST);
    }

    /** @return null on success, otherwise the failure reason. */
    private String prepare(BertyAtlas atlas) {
        BertyWarp.drainErrors();
        mProgram = BertyWarp.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (mProgram == 0) {
            return "program failed";
        }
        mClipLocation = GLES20.glGetUniformLocation(mProgram, "uClip");
        mHasMapLocation = GLES20.glGetUniformLocation(mProgram, "uHasMap");
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uAtlas"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uMap"), 1);

        GLES20.glGenTextures(1, mScratch, 0);
        mAtlasTexture = mScratch[0];
        if (mAtlasTexture == 0) {
            return "atlas texture failed";
        }
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mAtlasTexture);
        setLinearClamp();
        GLES20.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA8, BertyAtlas.SIZE, BertyAtlas.SIZE, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, atlas.texels());

        float[] uvs = atlas.uvs();
        mVertexCount = uvs.length / 2;
        mUvs = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mUvs.put(uvs).flip();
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

    private static void setLinearClamp() {
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
    }

    private void releaseGl() {
        mTarget.release();
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if (mAtlasTexture != 0) {
            mScratch[0] = mAtlasTexture;
            GLES20.glDeleteTextures(1, mScratch, 0);
            mAtlasTexture = 0;
        }
        mGlState.release();
        mUploadedTriangles = null;
        mIndices = null;
        mPrepared = false;
    }

    /** Disables the pass for good, reports the failure and releases its GL objects. */
    private void disable(String reason) {
        mDisabled = true;
        BertyGlSupport.markPassFailed(BertyGlSupport.FEATURE_MAKEUP, "mask", reason);
        skip();
        releaseGl();
    }
}
