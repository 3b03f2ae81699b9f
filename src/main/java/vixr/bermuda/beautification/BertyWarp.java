/*
 * Warps an input texture by a per-pixel displacement map that is rendered from a tracked face mesh
 * and per-slot morph weights. apply funnels into applyOrThrow, which validates the inputs and
 * prepares programs, buffers and the basis texture once. It then sizes three render targets and
 * rebuilds the map only when its cache key changes. buildMap draws the displaced mesh and its
 * faded rings into the raw map, then blurs it horizontally into scratch and vertically back into
 * the raw map. warp samples the source through that map into the output target. The caller's GL
 * state is saved before and restored after each run; failures that carry a reason disable the pass
 * and free its GL objects.
 */
package vixr.bermuda.beautification;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Warp pass: renders a displacement map from the face mesh and the morph
 * weights, blurs it, and warps the input texture with it.
 *
 * <p>A GL failure disables the pass for good and releases its GL objects;
 * the input texture is then returned unchanged.
 */
public final class BertyWarp {

    private static final String TAG = "[BMD] BertyWarp";

    private static final boolean DEBUG = false;

    /** Fixed-point scale of the offsets stored in the displacement map. */
    public static final float MAP_SCALE = 256f;

    /**
     * Caps drainErrors at this many reads, so the loop ends even if glGetError keeps reporting
     * errors.
     */
    private static final int MAX_ERROR_DRAIN = 16;

    /**
     * Renders each vertex's screen-space displacement (rg) for the current
     * morph weights. Instances below 8 draw the mesh pushed outward from
     * {@code uCenter} in rings whose value fades out towards the outer ring.
     *
     * <p>Uniforms: {@code uClip}, {@code uBasis}, {@code uWeights[SLOT_COUNT]},
     * {@code uFaceWidth}, {@code uCenter}.
     */
    private static final String MESH_VERTEX_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "precision highp int;\n"
            + "layout(location = 0) in vec3 aPosition;\n"
            + "uniform mat4 uClip;\n"
            + "uniform highp sampler2D uBasis;\n"
            + "uniform float uWeights[SLOT_COUNT];\n"
            + "uniform float uFaceWidth;\n"
            + "uniform vec2 uCenter;\n"
            + "out vec2 vValueW;\n"
            + "out float vW;\n"
            + "void main() {\n"
            + "    vec2 d = vec2(0.0);\n"
            + "    for (int s = 0; s < SLOT_COUNT; s++) {\n"
            + "        float w = uWeights[s];\n"
            + "        if (w != 0.0) {\n"
            + "            d += w * texelFetch(uBasis, ivec2(gl_VertexID, s), 0).rg;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 m = aPosition + vec3(d * uFaceWidth, 0.0);\n"
            + "    vec4 p = uClip * vec4(aPosition, 1.0);\n"
            + "    vec4 q = uClip * vec4(m, 1.0);\n"
            + "    vec2 value = vec2(0.0);\n"
            + "    if (abs(p.w) > 0.0 && abs(q.w) > 0.0) {\n"
            + "        value = (p.xy / p.w - q.xy / q.w) * 0.5;\n"
            + "    }\n"
            // Outward rings: instance k < 8 pushes the deformed mesh away
            // from the centre and fades its value.
            + "    vec4 position = q;\n"
            + "    int k = 8 - gl_InstanceID;\n"
            + "    if (k > 0) {\n"
            + "        float ring = float(k) / 8.0;\n"
            + "        vec2 radial = aPosition.xy - uCenter;\n"
            + "        float radialLength = length(radial);\n"
            + "        vec2 direction = radialLength > 0.0 ? radial / radialLength : vec2(0.0);\n"
            + "        vec2 push = direction * (uFaceWidth * 0.5 * ring);\n"
            + "        position = uClip * vec4(m + vec3(push, 0.0), 1.0);\n"
            // Smoothstep fade of the value across the rings.
            + "        float t = 1.0 - ring;\n"
            + "        value *= t * t * (3.0 - 2.0 * t);\n"
            + "    }\n"
            + "    gl_Position = position;\n"
            + "    vValueW = value * position.w;\n"
            + "    vW = position.w;\n"
            + "}\n";

    /**
     * Undoes the perspective weighting of the interpolated offset and scales it
     * by {@link #MAP_SCALE}.
     */
    private static final String MESH_FRAGMENT_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "in vec2 vValueW;\n"
            + "in float vW;\n"
            + "layout(location = 0) out vec4 oValue;\n"
            + "void main() {\n"
            + "    oValue = vec4(vValueW / vW * " + MAP_SCALE + ", 0.0, 1.0);\n"
            + "}\n";

    /** Eight outward rings plus the mesh itself. */
    private static final int MESH_INSTANCES = 9;

    /**
     * Separable Gaussian blur of the map along {@code uStep}, using linear
     * filtering between taps.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String BLUR_FRAGMENT_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "uniform highp sampler2D uMap;\n"
            + "uniform vec2 uStep;\n"
            + "in vec2 vUv;\n"
            + "layout(location = 0) out vec4 oValue;\n"
            + "void main() {\n"
            + "    vec2 o1 = uStep * 1.3846153846;\n"
            + "    vec2 o2 = uStep * 3.2307692308;\n"
            + "    vec2 sum = texture(uMap, vUv).rg * 0.2270270270\n"
            + "            + (texture(uMap, vUv + o1).rg + texture(uMap, vUv - o1).rg) * 0.3162162162\n"
            + "            + (texture(uMap, vUv + o2).rg + texture(uMap, vUv - o2).rg) * 0.0702702703;\n"
            + "    oValue = vec4(sum, 0.0, 1.0);\n"
            + "}\n";

    /** Fullscreen triangle from gl_VertexID, no attributes. */
    private static final String FULL_SCREEN_VERTEX_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "out vec2 vUv;\n"
            + "void main() {\n"
            + "    vec2 position = vec2(gl_VertexID == 1 ? 3.0 : -1.0, gl_VertexID == 2 ? 3.0 : -1.0);\n"
            + "    vUv = position * 0.5 + 0.5;\n"
            + "    gl_Position = vec4(position, 0.0, 1.0);\n"
            + "}\n";

    /** Samples the source at each pixel's position displaced by the map. */
    private static final String WARP_FRAGMENT_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "uniform highp sampler2D uSource;\n"
            + "uniform highp sampler2D uMap;\n"
            + "in vec2 vUv;\n"
            + "layout(location = 0) out vec4 oColor;\n"
            + "void main() {\n"
            + "    vec2 offset = texture(uMap, vUv).rg / " + MAP_SCALE + ";\n"
            + "    oColor = texture(uSource, clamp(vUv + offset, 0.0, 1.0));\n"
            + "}\n";

    /**
     * Placeholder token in MESH_VERTEX_SHADER; prepare replaces it with the basis slot count
     * before compiling, which sizes both uWeights and the shader's slot loop.
     */
    private static final String SLOT_COUNT = "SLOT_COUNT";
    /**
     * Index into mTargetTextures/mTargetFramebuffers of the RGBA8 target that receives the warped
     * colour and is returned by apply.
     */
    private static final int OUTPUT = 2;
    /**
     * Scratch RG16F target that holds only the horizontally blurred map between the two blur
     * passes.
     */
    private static final int BLUR_MAP = 1;
    /**
     * RG16F target that first receives the mesh draw and then, after the vertical blur writes back
     * into it, holds the final blurred map used by warp.
     */
    private static final int RAW_MAP = 0;
    /**
     * Number of render targets; each of the three indices above stays below it.
     */
    private static final int TARGET_COUNT = 3;
    /**
     * Bytes per vertex in the vertex buffer: three position floats of four bytes each, matching
     * the three-component attribute set up in prepare.
     */
    private static final int VERTEX_STRIDE = 12;

    /**
     * Saves and restores the caller's GL state around each run and supplies the linear clamp
     * sampler used by warp.
     */
    private final BertyGlState mGlState = new BertyGlState();
    /**
     * Turns the head pose, frame size and field of view into the clip matrix that projects mesh
     * vertices for both the CPU bounds and the mesh shader.
     */
    private final FaceMeshTransform mTransform = new FaceMeshTransform();
    private final int[] mScratch = new int[2];

    /**
     * Target handles, indexed by RAW_MAP, BLUR_MAP and OUTPUT; zero means not created or already
     * deleted.
     */
    private final int[] mTargetTextures = new int[TARGET_COUNT];
    private final int[] mTargetFramebuffers = new int[TARGET_COUNT];
    /**
     * Size the targets were created at; deleteTargets resets both to zero so the next
     * ensureTargets recreates them.
     */
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;

    /**
     * Set only by dispose; once true, applyOrThrow returns the input untouched on every call.
     */
    private boolean mDisposed = false;
    /**
     * Set by disable after a reasoned failure; like mDisposed it makes every later call a
     * pass-through.
     */
    private boolean mDisabled = false;
    /**
     * True after prepare succeeds; releaseGl clears it, so a released pass would prepare again if
     * it were not also disabled or disposed.
     */
    private boolean mPrepared = false;
    /**
     * True until the first successful warp at the current target size; while false, buildMap and
     * warp skip their glGetError checks.
     */
    private boolean mCheckErrors = true;
    private String mLastFailure = null;

    /**
     * Basis data and its GL texture from prepare; the texture is sampled by the mesh shader and
     * the basis displacements feed the CPU offset bound.
     */
    private BertyBasis mBasis = null;
    private BertyBasisTexture mBasisTexture = null;
    /**
     * Vertex and slot counts taken from the basis; buildMap rejects meshes and configs whose
     * counts differ, since the shader and buffers are sized by them.
     */
    private int mVertexCount = 0;
    private int mSlotCount = 0;
    /**
     * Reused per-build arrays sized to mSlotCount: the weights uploaded to uWeights and the slot
     * array handed to BertyWarpBound.compute.
     */
    private float[] mWeights = null;
    private int[] mActiveSlots = null;
    /**
     * Direct native-order staging buffers; the vertex buffer is sized once in prepare, while the
     * index buffer only grows when a longer triangle array arrives.
     */
    private FloatBuffer mVertexData = null;
    private IntBuffer mIndexData = null;

    /**
     * Program handles from prepare; zero until created and again after releaseGl.
     */
    private int mMeshProgram = 0;
    private int mBlurProgram = 0;
    private int mWarpProgram = 0;
    /**
     * Uniform locations cached in prepare; -1 is the value used before lookup.
     */
    private int mClipLocation = -1;
    private int mWeightsLocation = -1;
    private int mFaceWidthLocation = -1;
    private int mCenterLocation = -1;
    private int mStepLocation = -1;
    /**
     * GL buffers and vertex arrays from prepare; the mesh vertex array records the vertex
     * attribute and the index buffer, while the empty one serves the attribute-less fullscreen
     * draws.
     */
    private int mVertexBuffer = 0;
    private int mIndexBuffer = 0;
    private int mMeshVertexArray = 0;
    private int mEmptyVertexArray = 0;
    /**
     * The triangle array last uploaded, compared by reference so an unchanged array skips
     * validation and upload; mIndexCount is its length, the index count drawn.
     */
    private int[] mUploadedTriangles = null;
    private int mIndexCount = 0;

    /**
     * Cache key of the map in RAW_MAP: frame timestamp, mesh generation, config object (compared
     * by identity, not equals) and viewport size.
     */
    private boolean mHasKey = false;
    private long mKeyTimestampNs = 0;
    private long mKeyGeneration = 0;
    private BertyConfig mKeyConfig = null;
    private int mKeyWidth = 0;
    private int mKeyHeight = 0;
    /**
     * Whether buildMap succeeded for the current key; false with mHasKey set means the build
     * failed and further calls pass the input through until the key changes.
     */
    private boolean mKeyMapBuilt = false;
    /**
     * Maximum x/y map offset for the current key, in units that maxOffsetPx multiplies by the
     * key's width and height to get pixels.
     */
    private final float[] mMapMaxOffset = new float[2];

    /**
     * RAW_MAP texture after a warp succeeds, otherwise zero; it also gates maxOffsetPx.
     */
    private int mFinalMapTextureId = 0;

    /**
     * Applies the warp. Returns {@code inputTexture} unchanged when the config
     * has no morph, no face is tracked, or the pass fails.
     */
    public int apply(int inputTexture,
                     int viewportWidth,
                     int viewportHeight,
                     FaceMeshSource mesh,
                     BertyConfig config) {
        // Any Throwable from the pass, including runtime exceptions, disables it for good and the
        // input texture is returned, so a fault never reaches the caller's render loop.
        try {
            return applyOrThrow(inputTexture, viewportWidth, viewportHeight, mesh, config);
        } catch (Throwable t) {
            disable("apply threw " + t);
            return inputTexture;
        }
    }

    /** Identity wins: an empty config never builds a map. */
    private int applyOrThrow(int inputTexture,
                             int viewportWidth,
                             int viewportHeight,
                             FaceMeshSource mesh,
                             BertyConfig config) {
        // Invalid sizes, a missing or non-morphing config, or no tracked face all pass through;
        // skip also clears the cache key so the next valid frame builds a fresh map.
        if (mDisposed || mDisabled || inputTexture <= 0
                || viewportWidth <= 0 || viewportHeight <= 0
                || config == null || !config.hasMorph()
                || mesh == null || !mesh.hasFace()) {
            skip();
            return inputTexture;
        }

        // The map is rebuilt only when one of these changes.
        long timestamp = mesh.getInputTimestampNs();
        // A new timestamp or generation means new mesh data, so the key below no longer matches.
        long generation = mesh.getGeneration();
        // sameTarget is true only when the stored key matches this frame exactly; if so and the
        // map was built, the old map in RAW_MAP is reused and only warp runs.
        boolean sameTarget = mHasKey
                && mKeyTimestampNs == timestamp && mKeyGeneration == generation
                && mKeyConfig == config
                && mKeyWidth == viewportWidth && mKeyHeight == viewportHeight;
        // A build that failed for this exact key is not retried, so a bad frame costs one attempt
        // rather than one per call.
        if (sameTarget && !mKeyMapBuilt) {
            // The map for this key could not be built; pass the input through.
            mFinalMapTextureId = 0;
            return inputTexture;
        }

        // The ES 3 check runs only before the first prepare; the shaders use version 300 es,
        // instancing and texelFetch, which need it.
        if (!mPrepared) {
            if (!isOpenGlEs3()) {
                disable("needs OpenGL ES 3");
                return inputTexture;
            }
        }

        // Clear stale errors so they are not blamed on this pass.
        if (mCheckErrors || !mPrepared
                || viewportWidth != mTargetWidth || viewportHeight != mTargetHeight) {
            // Only when this run will check errors, prepare or resize targets; once mCheckErrors
            // is false and nothing changes, the glGetError reads are skipped.
            drainErrors();
        }
        // Saved before any GL change here; the finally block restores it on every exit, including
        // the early returns inside the try.
        mGlState.save(2);
        // Only a non-null failure disables the pass in the finally block; buildMap and warp
        // failures leave it null and just pass the input through.
        boolean ok = false;
        String failure = null;
        try {
            if (!mPrepared) {
                // Times prepare and reports the start to BertyPerf whether prepare succeeds or
                // not.
                long prepareStart = SystemClock.elapsedRealtimeNanos();
                failure = prepare();
                BertyPerf.onPrepared(0, prepareStart);
                // On a prepare failure the finally block disables the pass and releases whatever
                // prepare had created.
                if (failure != null) {
                    skip();
                    return inputTexture;
                }
            }
            // Runs after prepare and on every call, so a viewport change recreates the targets
            // before the map is drawn into them.
            if (!ensureTargets(viewportWidth, viewportHeight)) {
                failure = "render target incomplete";
                skip();
                return inputTexture;
            }
            // The key is stored before building, so a failed build is remembered against this key
            // and the check above skips it.
            if (!sameTarget) {
                mHasKey = true;
                mKeyTimestampNs = timestamp;
                mKeyGeneration = generation;
                mKeyConfig = config;
                mKeyWidth = viewportWidth;
                mKeyHeight = viewportHeight;
                // Cleared while a new map is built, so a failed build or warp never reports a
                // stale map.
                mFinalMapTextureId = 0;
                mKeyMapBuilt = buildMap(
                        viewportWidth, viewportHeight, mesh, config);
                if (!mKeyMapBuilt) {
                    // Force the index buffer to be uploaded again on the next build.
                    mUploadedTriangles = null;
                    return inputTexture;
                }
            }
            // A failed warp leaves the map built for this key; the next call with the same key
            // retries only the warp.
            if (!warp(inputTexture, viewportWidth, viewportHeight)) {
                mFinalMapTextureId = 0;
                return inputTexture;
            }
            // From here on, frames at this size skip glGetError until ensureTargets sets the flag
            // again.
            mCheckErrors = false;
            // RAW_MAP holds the blurred map after buildMap, which is what warp sampled.
            mFinalMapTextureId = mTargetTextures[RAW_MAP];
            ok = true;
            return mTargetTextures[OUTPUT];
        } finally {
            mGlState.restore();
            if (!ok) {
                if (failure != null) {
                    disable(failure);
                }
            }
        }
    }

    /**
     * Fills RAW_MAP with the blurred displacement map for one frame and returns false on any
     * invalid input or, while errors are checked, a GL error. It validates counts, face width and
     * the transform before touching GL, then updates the index and vertex buffers, computes the
     * offset bound and runs the three draws. Example: with projected x from -0.25 to 0.25 on a
     * 1080 px wide viewport, the face spans 270 px and the blur step is 2.7 px.
     */
    private boolean buildMap(int width,
                             int height,
                             FaceMeshSource mesh,
                             BertyConfig config) {
        // The vertex array must hold exactly three floats per basis vertex, because texelFetch
        // indexes the basis by gl_VertexID.
        int vertexCount = mVertexCount;
        float[] vertices = mesh.getVertices();
        if (vertices == null || vertices.length != vertexCount * 3) {
            return fail("vertex count");
        }

        // Must equal the slot count compiled into the mesh shader, since glUniform1fv below
        // uploads this many weights into uWeights.
        int slots = config.morphSlotCount();
        if (slots != mSlotCount) {
            return fail("slot count");
        }

        // The !(x > 0) form also rejects NaN, which a plain x <= 0 test would let through.
        float faceWidth = mesh.getNeutralFaceWidth();
        if (!(faceWidth > 0f) || Float.isInfinite(faceWidth)) {
            return fail("neutral face width");
        }
        // Fails the build when the transform cannot be formed for this pose and frame, before any
        // GL work.
        if (!mTransform.update(mesh.getHeadPose(), mesh.getRotation(),
                mesh.getFrameWidth(), mesh.getFrameHeight(),
                mesh.getFovXDegrees(), width, height)) {
            return fail("transform");
        }
        // Column-major 4x4: elements 3, 7, 11, 15 form the w row and 0, 4, 8, 12 the x row used
        // below.
        float[] clip = mTransform.getClipMatrix();

        // One pass over the vertices: centroid and projected x range together.
        float xMin = Float.POSITIVE_INFINITY;
        // The centroid is taken in mesh space and becomes uCenter for the ring push; x is
        // projected to NDC for the on-screen width.
        float xMax = Float.NEGATIVE_INFINITY;
        float cx = 0f;
        float cy = 0f;
        for (int v = 0; v < vertexCount; v++) {
            int p = v * 3;
            float x = vertices[p];
            float y = vertices[p + 1];
            float z = vertices[p + 2];
            // One non-finite coordinate rejects the whole frame, before anything is uploaded.
            if (!isFinite(x) || !isFinite(y) || !isFinite(z)) {
                return fail("non-finite vertex");
            }
            cx += x;
            cy += y;
            float w = clip[3] * x + clip[7] * y + clip[11] * z + clip[15];
            // Vertices with w of zero still count toward the centroid but are left out of the x
            // range.
            if (Math.abs(w) > 0f) {
                float nx = (clip[0] * x + clip[4] * y + clip[8] * z + clip[12]) / w;
                xMin = Math.min(xMin, nx);
                xMax = Math.max(xMax, nx);
            }
        }
        // With no projectable vertex, xMin and xMax stay infinite and the width check below fails
        // the build.
        cx /= vertexCount;
        cy /= vertexCount;

        float xStart = xMin;
        // NDC spans 2 units across the viewport, so multiplying by 0.5 and the width converts to
        // pixels: a range of 0.5 on a 1080 px width gives 270 px.
        float widthPx = (xMax - xStart) * 0.5f * width;
        if (!(widthPx > 0f) || Float.isInfinite(widthPx)) {
            return fail("face width px");
        }
        // Blur step in pixels: 1% of the on-screen face width, clamped to [1, 32].
        float blurStep = Math.max(1f, Math.min(32f, widthPx * 0.01f));

        // Checked before binding the vertex array so a missing array fails without GL side
        // effects.
        int[] triangles = mesh.getTriangles();
        if (triangles == null) {
            return fail("no triangles");
        }

        // The element array binding is vertex array state, so the mesh vertex array is bound first
        // to make the index upload below land in it.
        GLES30.glBindVertexArray(mMeshVertexArray);

        // Upload the indices only when a different triangle array is given.
        if (triangles != mUploadedTriangles) {
            // Validation runs only for a new array: it must be non-empty, a multiple of three and
            // index only existing vertices, so the draw never reads past the vertex buffer.
            if (triangles.length == 0 || triangles.length % 3 != 0) {
                return fail("triangle count");
            }
            for (int index : triangles) {
                if (index < 0 || index >= vertexCount) {
                    return fail("triangle index");
                }
            }
            // Grow-only: a shorter array reuses the existing buffer, since clear and flip bound
            // what is read to the new length.
            if (mIndexData == null || mIndexData.capacity() < triangles.length) {
                mIndexData = ByteBuffer.allocateDirect(triangles.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asIntBuffer();
            }
            mIndexData.clear();
            mIndexData.put(triangles).flip();
            GLES20.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer);
            GLES20.glBufferData(
                    GLES30.GL_ELEMENT_ARRAY_BUFFER, triangles.length * 4, mIndexData, GLES30.GL_STATIC_DRAW);
            // Remembering the array by reference means a caller that changes the same array in
            // place would not trigger a new upload.
            mUploadedTriangles = triangles;
            mIndexCount = triangles.length;
        }

        // Vertices are re-sent every build into storage sized in prepare; the earlier length check
        // guarantees exactly vertexCount * 12 bytes fit.
        mVertexData.clear();
        mVertexData.put(vertices, 0, vertexCount * 3).flip();
        GLES20.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBuffer);
        GLES20.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, vertexCount * VERTEX_STRIDE, mVertexData);

        // Copied into the reused array so glUniform1fv can upload exactly slots weights.
        for (int i = 0; i < slots; i++) {
            mWeights[i] = config.morphWeight(i);
        }

        // Compute the offset bound on the CPU when the source does not supply one.
        if (!mesh.getMaxOffset(config, mMapMaxOffset)) {
            // Fills mMapMaxOffset from the vertices, clip matrix, face width and basis
            // displacements when the mesh source does not supply the bound.
            BertyWarpBound.compute(vertices, vertexCount, clip, faceWidth,
                    config, mBasis.slotDisplacements(), mActiveSlots, mMapMaxOffset);
        }

        // Raw map into target 0, no blending.
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFramebuffers[RAW_MAP]);
        // The full viewport is cleared to zero first, so pixels outside the mesh and its rings
        // carry no displacement.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES30.GL_BLEND);
        GLES20.glDisable(GLES30.GL_DEPTH_TEST);
        GLES20.glDisable(GLES30.GL_SCISSOR_TEST);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // Each index is one vertex of the draw, so the index count is the element count passed to
        // the instanced draw.
        int mapVertexCount = mIndexCount;

        // Clockwise triangles count as front and back faces are culled, so only one side of the
        // mesh writes to the map.
        GLES20.glEnable(GLES30.GL_CULL_FACE);
        GLES20.glCullFace(GLES30.GL_BACK);
        GLES20.glFrontFace(GLES30.GL_CW);
        // Uniforms go to the mesh program; the basis texture is bound on unit 0, which prepare
        // assigned to uBasis.
        GLES20.glUseProgram(mMeshProgram);
        GLES20.glUniformMatrix4fv(mClipLocation, 1, false, clip, 0);
        GLES20.glUniform1fv(mWeightsLocation, slots, mWeights, 0);
        GLES20.glUniform1f(mFaceWidthLocation, faceWidth);
        GLES20.glUniform2f(mCenterLocation, cx, cy);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mBasisTexture.textureId());
        // Re-bound because the element buffer binding stored in this vertex array is what the
        // indexed draw reads from.
        GLES30.glBindVertexArray(mMeshVertexArray);
        // All rings in one instanced draw.
        GLES30.glDrawElementsInstanced(
                GLES30.GL_TRIANGLES, mapVertexCount, GLES30.GL_UNSIGNED_INT, 0, MESH_INSTANCES);
        // Cull state is turned off again so it does not affect the fullscreen blur draws.
        GLES20.glDisable(GLES30.GL_CULL_FACE);

        // Separable blur: horizontal into target 1, vertical back into target 0.
        GLES30.glBindVertexArray(mEmptyVertexArray);
        // The blur samples through texture unit 0, still active from the mesh draw and assigned to
        // uMap in prepare.
        GLES20.glUseProgram(mBlurProgram);
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFramebuffers[BLUR_MAP]);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mTargetTextures[RAW_MAP]);
        // The step is in UV units: a 2.7 px step on a 1080 px wide target gives 0.0025 per tap
        // unit.
        GLES20.glUniform2f(mStepLocation, blurStep / width, 0f);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3);
        // The vertical pass writes back into RAW_MAP, so the blurred map ends where warp and
        // finalMapTextureId expect it.
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFramebuffers[RAW_MAP]);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mTargetTextures[BLUR_MAP]);
        GLES20.glUniform2f(mStepLocation, 0f, blurStep / height);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3);

        // Once a warp has succeeded at this size, the error query is skipped.
        if (!mCheckErrors) {
            return true;
        }
        // The flags are drained before failing, so leftover errors are not blamed on the next
        // pass.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            drainErrors();
            return fail("map glError");
        }
        return true;
    }

    /** Also used by the softlight, mask and makeup passes. */
    static int compileShader(int stage, String source) {
        // Returns a compiled shader handle, or 0 when creation or compilation fails; a failed
        // shader is deleted before returning.
        int[] status = new int[1];
        int shader = GLES20.glCreateShader(stage);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns a linked program, or 0 if either shader fails to compile or linking fails; in each
     * case no shader object outlives the call.
     */
    static int createProgram(String vertex, String fragment) {
        int[] status = new int[1];
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        int program = 0;
        if (vertexShader != 0 && fragmentShader != 0) {
            program = GLES20.glCreateProgram();
            if (program != 0) {
                GLES20.glAttachShader(program, vertexShader);
                GLES20.glAttachShader(program, fragmentShader);
                GLES20.glLinkProgram(program);
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
                if (status[0] == 0) {
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }
        }
        // Shader objects are only needed until link; freeing them here keeps a
        // link failure from leaking two per attempt.
        if (vertexShader != 0) {
            // Deleting an attached shader only flags it; GL frees it together with the program.
            GLES20.glDeleteShader(vertexShader);
        }
        if (fragmentShader != 0) {
            GLES20.glDeleteShader(fragmentShader);
        }
        return program;
    }

    /**
     * Creates one texture plus framebuffer pair at the given format and size and reports whether
     * the framebuffer is complete. Handles are stored before the zero check, so a partial creation
     * is still freed by deleteTargets. Linear filtering is needed by the blur taps and by warp's
     * map lookup; clamp-to-edge keeps samples near the border inside the map.
     */
    private boolean createTarget(int target,
                                 int internalFormat,
                                 int format,
                                 int type,
                                 int width,
                                 int height) {
        GLES20.glGenTextures(1, mScratch, 0);
        mTargetTextures[target] = mScratch[0];
        GLES20.glGenFramebuffers(1, mScratch, 0);
        mTargetFramebuffers[target] = mScratch[0];

        int texture = mTargetTextures[target];
        int framebuffer = mTargetFramebuffers[target];
        if (texture == 0 || framebuffer == 0) {
            return false;
        }

        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // A null data pointer only allocates storage; the map draw clears it and the warp draw
        // covers the whole viewport.
        GLES20.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, null);

        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFramebuffers[target]);
        GLES20.glFramebufferTexture2D(
                GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, mTargetTextures[target], 0);
        // An incomplete status, for example when the format cannot be rendered to here, makes
        // ensureTargets return false and the pass disables itself.
        return GLES20.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER)
                == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    /** Deletes the targets only; {@link #releaseGl()} adds the programs it owns. */
    private void deleteTargets() {
        // Each handle is deleted only when non-zero and then zeroed, so calling this twice is
        // harmless.
        for (int i = 0; i < TARGET_COUNT; i++) {
            if (mTargetFramebuffers[i] != 0) {
                mScratch[0] = mTargetFramebuffers[i];
                GLES20.glDeleteFramebuffers(1, mScratch, 0);
                mTargetFramebuffers[i] = 0;
            }
            if (mTargetTextures[i] != 0) {
                mScratch[0] = mTargetTextures[i];
                GLES20.glDeleteTextures(1, mScratch, 0);
                mTargetTextures[i] = 0;
            }
        }
        mTargetWidth = 0;
        mTargetHeight = 0;
    }

    /** Disables the pass for good, reports the failure and releases its GL objects. */
    private void disable(String reason) {
        // Set first, so any later apply passes through even if releasing GL objects throws.
        mDisabled = true;
        BertyGlSupport.markPassFailed(1, "warp", reason);
        skip();
        releaseGl();
    }

    /**
     * Each glGetError call returns and clears one recorded error, so reading until GL_NO_ERROR
     * empties the queue, at most MAX_ERROR_DRAIN times.
     */
    static void drainErrors() {
        for (int i = 0; i < MAX_ERROR_DRAIN && GLES20.glGetError() != GLES20.GL_NO_ERROR; i++) {
            // Keep reading until the error flags are clear.
        }
    }

    /** Recreates the targets when the size changes. */
    private boolean ensureTargets(int width, int height) {
        // A non-zero RAW_MAP texture at the same size means all targets from the last successful
        // call are still valid.
        if (mTargetTextures[RAW_MAP] != 0
                && width == mTargetWidth && height == mTargetHeight) {
            return true;
        }
        deleteTargets();
        // Check GL errors again until a warp succeeds at the new size.
        mCheckErrors = true;
        mTargetWidth = width;
        mTargetHeight = height;
        // createTarget binds textures on the active unit, so unit 0 is selected first to leave
        // unit 1 untouched.
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        // Two half-float RG maps (raw and blur scratch) and an RGBA8 output.
        if (!createTarget(RAW_MAP, GLES30.GL_RG16F, GLES30.GL_RG, GLES30.GL_HALF_FLOAT,
                width, height)
                || !createTarget(BLUR_MAP, GLES30.GL_RG16F, GLES30.GL_RG, GLES30.GL_HALF_FLOAT,
                        width, height)) {
            return false;
        }
        // Handles created before a failure stay in the arrays until deleteTargets runs, which
        // disable does through releaseGl.
        return createTarget(OUTPUT, GLES30.GL_RGBA8, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                width, height);
    }

    /**
     * True for any float except NaN and the two infinities.
     */
    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * ES contexts report GL_VERSION as "OpenGL ES major.minor ...", so the prefix matches every
     * 3.x context; a null string also counts as not supported.
     */
    static boolean isOpenGlEs3() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        return version != null && version.startsWith("OpenGL ES 3");
    }

    /** @return null on success, otherwise the failure reason. */
    private String prepare() {
        // A null basis or basis texture returns a reason, so applyOrThrow disables the pass.
        BertyBasis basis = BertyBasis.get();
        if (basis == null) {
            return "no basis";
        }
        BertyBasisTexture texture = BertyBasisTexture.create(basis);
        mBasisTexture = texture;
        if (texture == null) {
            return "basis texture failed";
        }

        mBasis = basis;
        // mSlotCount is assigned while the mesh shader source is built, so the compiled uWeights
        // size and the value buildMap checks against always match.
        mVertexCount = basis.vertexCount();
        mMeshProgram = createProgram(
                MESH_VERTEX_SHADER.replace("SLOT_COUNT", Integer.toString(mSlotCount = basis.slotCount())),
                MESH_FRAGMENT_SHADER);
        mBlurProgram = createProgram(FULL_SCREEN_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
        mWarpProgram = createProgram(FULL_SCREEN_VERTEX_SHADER, WARP_FRAGMENT_SHADER);
        if (mMeshProgram == 0 || mBlurProgram == 0 || mWarpProgram == 0) {
            return "program failed";
        }
        // Locations are looked up only after all three programs linked, since a failed program
        // returns early above.
        mClipLocation = GLES20.glGetUniformLocation(mMeshProgram, "uClip");
        mWeightsLocation = GLES20.glGetUniformLocation(mMeshProgram, "uWeights");
        mFaceWidthLocation = GLES20.glGetUniformLocation(mMeshProgram, "uFaceWidth");
        mCenterLocation = GLES20.glGetUniformLocation(mMeshProgram, "uCenter");
        mStepLocation = GLES20.glGetUniformLocation(mBlurProgram, "uStep");

        // Sampler units never change, so they are set once.
        GLES20.glUseProgram(mMeshProgram);
        // Unit 0 holds the basis for the mesh program and the map for the blur; the warp program
        // reads the source on 0 and the map on 1, matching the binds in buildMap and warp.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mMeshProgram, "uBasis"), 0);
        GLES20.glUseProgram(mBlurProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mBlurProgram, "uMap"), 0);
        GLES20.glUseProgram(mWarpProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mWarpProgram, "uSource"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mWarpProgram, "uMap"), 1);

        // Reused on every map build.
        mWeights = new float[mSlotCount];
        // mWeights, mActiveSlots and the staging buffer are sized from the basis counts that
        // buildMap later checks frames against.
        mActiveSlots = new int[mSlotCount];
        mVertexData = ByteBuffer.allocateDirect(mVertexCount * VERTEX_STRIDE)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        GLES20.glGenBuffers(2, mScratch, 0);
        mVertexBuffer = mScratch[0];
        mIndexBuffer = mScratch[1];
        GLES30.glGenVertexArrays(2, mScratch, 0);
        mMeshVertexArray = mScratch[0];
        mEmptyVertexArray = mScratch[1];
        GLES30.glBindVertexArray(mMeshVertexArray);
        GLES20.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBuffer);
        // Rewritten on every map build.
        GLES20.glBufferData(
                GLES30.GL_ARRAY_BUFFER,
                mVertexCount * VERTEX_STRIDE,
                null,
                GLES30.GL_DYNAMIC_DRAW);
        // The attribute pointer and the element buffer bound below are recorded in the mesh vertex
        // array, so buildMap only needs to bind it before drawing.
        GLES20.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, VERTEX_STRIDE, 0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer);

        // One query covers every call in prepare; mPrepared stays false on error, and applyOrThrow
        // then disables the pass, which deletes what was made.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            drainErrors();
            return "prepare glError 0x" + Integer.toHexString(error);
        }
        mPrepared = true;
        return null;
    }

    /** Deletes every GL object this pass owns. */
    private void releaseGl() {
        // Targets first, then programs, vertex arrays, buffers and the basis texture; each handle
        // is zeroed after deletion so a second release does nothing.
        deleteTargets();
        if (mMeshProgram != 0) { GLES20.glDeleteProgram(mMeshProgram); mMeshProgram = 0; }
        if (mBlurProgram != 0) { GLES20.glDeleteProgram(mBlurProgram); mBlurProgram = 0; }
        if (mWarpProgram != 0) { GLES20.glDeleteProgram(mWarpProgram); mWarpProgram = 0; }
        if (mMeshVertexArray != 0 || mEmptyVertexArray != 0) {
            mScratch[0] = mMeshVertexArray;
            mScratch[1] = mEmptyVertexArray;
            // Both vertex arrays are deleted in one call; a zero name in the pair is ignored by
            // GL.
            GLES30.glDeleteVertexArrays(2, mScratch, 0);
            mMeshVertexArray = 0;
            mEmptyVertexArray = 0;
        }
        if (mVertexBuffer != 0 || mIndexBuffer != 0) {
            mScratch[0] = mVertexBuffer;
            mScratch[1] = mIndexBuffer;
            GLES20.glDeleteBuffers(2, mScratch, 0);
            mVertexBuffer = 0;
            mIndexBuffer = 0;
        }
        if (mBasisTexture != null) { mBasisTexture.dispose(); mBasisTexture = null; }
        mGlState.release();
        // Clearing the triangle reference forces index validation and upload if the pass is ever
        // prepared again.
        mUploadedTriangles = null;
        mIndexCount = 0;
        mPrepared = false;
    }

    /**
     * Returns false for every reason; buildMap and warp failures therefore reach applyOrThrow with
     * failure still null and pass the input through without disabling the pass.
     */
    private boolean fail(String reason) {
        return false;
    }

    /** Warps the source texture into the output target. */
    private boolean warp(int sourceTexture, int width, int height) {
        // Draws a fullscreen triangle into the OUTPUT target that samples the source through the
        // map in RAW_MAP; any blend, cull, depth or scissor state left by the caller is turned off
        // so every pixel is written once.
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mTargetFramebuffers[OUTPUT]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES30.GL_BLEND);
        GLES20.glDisable(GLES30.GL_CULL_FACE);
        GLES20.glDisable(GLES30.GL_DEPTH_TEST);
        GLES20.glDisable(GLES30.GL_SCISSOR_TEST);

        GLES20.glUseProgram(mWarpProgram);
        GLES30.glBindVertexArray(mEmptyVertexArray);
        // Map on unit 1, source on unit 0 with a linear clamp sampler.
        GLES20.glActiveTexture(GLES30.GL_TEXTURE1);
        // The map goes on unit 1 and the source on unit 0, matching the sampler units prepare set
        // on the warp program.
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mTargetTextures[RAW_MAP]);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, sourceTexture);
        // The sampler object on unit 0 overrides the source texture's own filtering and wrap for
        // this draw; unbinding afterwards keeps it from affecting other passes.
        mGlState.bindLinearClampSampler(0);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3);
        mGlState.unbindSamplers();
        // Error checks are skipped once a warp has succeeded at the current size.
        if (!mCheckErrors) {
            return true;
        }
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            drainErrors();
            return fail("warp glError");
        }
        return true;
    }

    /** Permanently stops the pass and releases its GL objects. */
    public void dispose() {
        // Unlike disable, this reports no failure; the flag makes every later apply pass the input
        // through.
        mDisposed = true;
        skip();
        releaseGl();
    }

    /** Drops the cached map key, so the next frame builds the map again. */
    public void skip() {
        // The config reference is dropped as well, so the pass does not keep the caller's config
        // alive.
        mHasKey = false;
        mKeyConfig = null;
        mKeyMapBuilt = false;
        mFinalMapTextureId = 0;
    }

    /** The map texture the last successful warp used, or {@code 0} if none. */
    public int finalMapTextureId() {
        // Non-zero only between a successful warp and the next key change, skip, failure or
        // release.
        return mFinalMapTextureId;
    }

    /**
     * Writes the map's maximum x/y offset in pixels, or zeros while
     * {@link #finalMapTextureId()} has no map.
     *
     * @param out {@code [0,1]} x/y max offset, pixels
     */
    public void maxOffsetPx(float[] out) {
        // While no map is reported, zeros are written, so callers never read a bound for a stale
        // or missing map.
        if (mFinalMapTextureId == 0) {
            out[0] = 0f;
            out[1] = 0f;
            return;
        }
        // Scaled by the key's viewport size: a stored x bound of 0.01 at width 1080 gives 10.8 px.
        out[0] = mMapMaxOffset[0] * mKeyWidth;
        out[1] = mMapMaxOffset[1] * mKeyHeight;
    }
}
