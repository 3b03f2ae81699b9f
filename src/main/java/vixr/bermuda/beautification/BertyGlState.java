/*
 * Saves a slice of OpenGL ES state before a pass and writes it back afterwards, and manages one
 * shared sampler that uses linear filtering and clamp-to-edge wrapping. save captures the active
 * texture unit and the 2D textures bound on the first N units. It also captures the framebuffer,
 * viewport, program, vertex array, array buffer, cull and front-face settings, clear color, color
 * mask, four capabilities and the scissor box. restore writes these back once per save. Units
 * given the sampler are tracked in a bitmask so that restore and unbindSamplers can detach it.
 * Every call needs a current GL context on the calling thread.
 */
package vixr.bermuda.beautification;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.google.protobuf.ThrowHelpers;

import io.realm.internal.JoinAndClose;

public final class BertyGlState {

    /**
     * Caps both the number of units whose bindings are saved and the unit numbers given to the
     * sampler. It equals the bit width of the int mask mSamplerUnits, so 1 << unit stays a
     * distinct bit.
     */
    private static final int MAX_UNITS = 32;

    /**
     * Clears the whole bound color buffer to transparent black, then limits later drawing to
     * region (left, bottom, right, top in pixels), widened by margin and clipped to width by
     * height. It returns false with scissor left disabled when the clipped box is empty. Example:
     * region {10.4, 20.6, 50.2, 60.0}, margin 2, width 40 and height 100 give left 8, bottom 18,
     * right min(40, 53) = 40 and top 62, so the call is glScissor(8, 18, 32, 44).
     */
    public static boolean clearAndScissor(float[] region, int margin, int width, int height) {
        // Scissor must be off first so that glClear covers the full buffer rather than a box left
        // over from earlier drawing.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        double left = Math.max(0, Math.floor(region[0]) - margin);
        double bottom = Math.max(0, Math.floor(region[1]) - margin);
        double right = Math.min(width, Math.ceil(region[2]) + margin);
        double top = Math.min(height, Math.ceil(region[3]) + margin);
        // Negated so that NaN bounds are treated as an empty region
        if (!(right > left && top > bottom)) {
            return false;
        }
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor((int) left, (int) bottom, (int) (right - left), (int) (top - bottom));
        return true;
    }

    /**
     * One-element buffer reused by getInteger and by sampler creation and deletion, so these calls
     * allocate nothing.
     */
    private final int[] mScratch = new int[1];

    /**
     * Set by save and cleared by restore or release, so a restore without a new save only unbinds
     * samplers.
     */
    private boolean mSaved;

    /**
     * GL_TEXTURE0-based enum of the unit that was active at save time; restore selects it again
     * last.
     */
    private int mActiveTexture;
    private int mUnitCount;
    private final int[] mTextures = new int[MAX_UNITS];

    private int mFramebuffer;

    private final int[] mViewport = new int[4];

    private int mProgram;

    private int mVertexArray;
    private int mArrayBuffer;

    private int mCullFaceMode;
    private int mFrontFace;

    private final float[] mClearColor = new float[4];
    private final boolean[] mColorMask = new boolean[4];

    private boolean mBlend;
    private boolean mCullFace;
    private boolean mDepthTest;
    private boolean mScissorTest;

    private final int[] mScissorBox = new int[4];

    /**
     * Queries a single-valued integer state through the shared scratch buffer.
     */
    private int getInteger(int what) {
        GLES20.glGetIntegerv(what, mScratch, 0);
        return mScratch[0];
    }

    private static void setEnabled(int capability, boolean enabled) {
        if (enabled) {
            GLES20.glEnable(capability);
        } else {
            GLES20.glDisable(capability);
        }
    }

    /**
     * Sampler name, created on first bind and 0 while none exists. mSamplerUnits has bit u set for
     * each unit u the sampler was bound to and not yet unbound.
     */
    private int mSampler;
    private int mSamplerUnits;

    /**
     * Rejects units outside 0..31 through ThrowHelpers. While a sampler is bound to a unit, its
     * parameters replace those of the texture bound there, so filtering and wrapping stay fixed
     * until the unit is unbound.
     */
    public void bindLinearClampSampler(int unit) {
        if (unit < 0 || unit >= MAX_UNITS) {
            ThrowHelpers.throwIllegalArgument(JoinAndClose.prefixed(unit, "texture unit "));
            return;
        }
        if (mSampler == 0) {
            GLES30.glGenSamplers(1, mScratch, 0);
            mSampler = mScratch[0];
            GLES30.glSamplerParameteri(mSampler, GLES30.GL_TEXTURE_MIN_FILTER,
                    GLES30.GL_LINEAR);
            GLES30.glSamplerParameteri(mSampler, GLES30.GL_TEXTURE_MAG_FILTER,
                    GLES30.GL_LINEAR);
            GLES30.glSamplerParameteri(mSampler, GLES30.GL_TEXTURE_WRAP_S,
                    GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glSamplerParameteri(mSampler, GLES30.GL_TEXTURE_WRAP_T,
                    GLES30.GL_CLAMP_TO_EDGE);
        }
        GLES30.glBindSampler(unit, mSampler);
        // Records the unit for unbindSamplers; unit 3 sets bit 8.
        mSamplerUnits |= 1 << unit;
    }

    /**
     * Deletes the sampler and drops all tracking, but neither unbinds units itself nor restores
     * saved state. GL detaches a deleted sampler from the units it was bound to, and a later bind
     * creates a new one.
     */
    public void release() {
        if (mSampler != 0) {
            mScratch[0] = mSampler;
            GLES30.glDeleteSamplers(1, mScratch, 0);
            mSampler = 0;
        }
        mSamplerUnits = 0;
        mUnitCount = 0;
        mSaved = false;
    }

    public void restore() {
        // Samplers are unbound even when no snapshot exists, so a pass that bound them without
        // calling save still leaves its units free of samplers.
        unbindSamplers();
        if (!mSaved) {
            return;
        }
        mSaved = false;

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glViewport(mViewport[0], mViewport[1], mViewport[2], mViewport[3]);

        GLES20.glUseProgram(mProgram);

        GLES30.glBindVertexArray(mVertexArray);
        // The GL_ARRAY_BUFFER binding is context state, not vertex-array state, so it is restored
        // separately after the vertex array.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mArrayBuffer);

        GLES20.glCullFace(mCullFaceMode);
        GLES20.glFrontFace(mFrontFace);

        GLES20.glClearColor(mClearColor[0], mClearColor[1], mClearColor[2], mClearColor[3]);
        GLES20.glColorMask(mColorMask[0], mColorMask[1], mColorMask[2], mColorMask[3]);
        setEnabled(GLES20.GL_BLEND, mBlend);
        setEnabled(GLES20.GL_CULL_FACE, mCullFace);
        setEnabled(GLES20.GL_DEPTH_TEST, mDepthTest);
        setEnabled(GLES20.GL_SCISSOR_TEST, mScissorTest);
        GLES20.glScissor(mScissorBox[0], mScissorBox[1], mScissorBox[2], mScissorBox[3]);

        // Each saved unit has to be made active before its texture can be rebound, which is why
        // the saved active unit is set again only after the loop.
        for (int unit = 0; unit < mUnitCount; unit++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[unit]);
        }
        GLES20.glActiveTexture(mActiveTexture);
    }

    /**
     * Reads the current state with glGet queries. textureUnits is clamped to 0..32, so a negative
     * value saves no texture bindings and 40 saves 32. A second save overwrites the first
     * snapshot.
     */
    public void save(int textureUnits) {
        mActiveTexture = getInteger(GLES20.GL_ACTIVE_TEXTURE);

        int units = Math.max(0, Math.min(textureUnits, MAX_UNITS));
        mUnitCount = units;
        // A unit's binding can only be queried while that unit is active. The original unit is
        // selected again afterwards, so save leaves state unchanged.
        for (int unit = 0; unit < units; unit++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            mTextures[unit] = getInteger(GLES20.GL_TEXTURE_BINDING_2D);
        }
        GLES20.glActiveTexture(mActiveTexture);

        mFramebuffer = getInteger(GLES20.GL_FRAMEBUFFER_BINDING);

        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mViewport, 0);

        mProgram = getInteger(GLES20.GL_CURRENT_PROGRAM);

        mVertexArray = getInteger(GLES30.GL_VERTEX_ARRAY_BINDING);
        mArrayBuffer = getInteger(GLES20.GL_ARRAY_BUFFER_BINDING);

        mCullFaceMode = getInteger(GLES20.GL_CULL_FACE_MODE);
        mFrontFace = getInteger(GLES20.GL_FRONT_FACE);

        GLES20.glGetFloatv(GLES20.GL_COLOR_CLEAR_VALUE, mClearColor, 0);
        GLES20.glGetBooleanv(GLES20.GL_COLOR_WRITEMASK, mColorMask, 0);
        mBlend = GLES20.glIsEnabled(GLES20.GL_BLEND);
        mCullFace = GLES20.glIsEnabled(GLES20.GL_CULL_FACE);
        mDepthTest = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST);
        mScissorTest = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST);
        GLES20.glGetIntegerv(GLES20.GL_SCISSOR_BOX, mScissorBox, 0);

        mSaved = true;
    }

    /**
     * Walks the bits of a copy of the mask from unit 0 upward, binds sampler 0 on each set bit and
     * clears it, and stops once no set bit remains. With mask 0b101, units 0 and 2 are unbound and
     * the loop ends after unit 2.
     */
    public void unbindSamplers() {
        int units = mSamplerUnits;
        for (int unit = 0; units != 0; unit++) {
            final int bit = 1 << unit;
            if ((units & bit) != 0) {
                GLES30.glBindSampler(unit, 0);
                mSamplerUnits &= ~bit;
            }
            units &= ~bit;
        }
    }
}
