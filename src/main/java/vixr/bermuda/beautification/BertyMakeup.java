package vixr.bermuda.beautification;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.SystemClock;

import app.webrtc.TextureFramebuffer;

/**
 * Makeup pass: colours each makeup region of the config over the input, where the mask from
 * {@link BertyMask} covers it. A region reads its coverage from the mask channel its recolor
 * entry names: polygon:R/G/B directly, atlas:name through {@link BertyAtlas#channel(String)}.
 *
 * <p>Per region: coverage below {@code minCoverage} leaves the pixel alone; otherwise the colour is
 * mixed in by strength x min(k, finish kMax) x coverage, as a recolor (the colour carried at the
 * pixel's luma) or, for blend "screen", as a screen blend whose gain is capped by screen.cap.
 *
 * <p>A GL failure disables the pass for good and releases its GL objects; the input texture is
 * then returned unchanged.
 */
public final class BertyMakeup {

    private static final String TAG = "[BMD] BertyMakeup";

    private static final int REGIONS = BertyRecolor.REGION_COUNT;

    /** Fullscreen triangle from gl_VertexID, no attributes. */
    private static final String VERTEX_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "out vec2 vUv;\n"
            + "void main() {\n"
            + "    vec2 position = vec2(gl_VertexID == 1 ? 3.0 : -1.0, gl_VertexID == 2 ? 3.0 : -1.0);\n"
            + "    vUv = position * 0.5 + 0.5;\n"
            + "    gl_Position = vec4(position, 0.0, 1.0);\n"
            + "}\n";

    /**
     * uChannel[i] is the mask channel of region i, or -1 for a region not drawn. uBounds is
     * {left, bottom, right, top} in pixels; outside it the input is copied.
     */
    private static final String FRAGMENT_SHADER = "#version 300 es\n"
            + "precision highp float;\n"
            + "uniform highp sampler2D uSource;\n"
            + "uniform highp sampler2D uMask;\n"
            + "uniform vec4 uBounds;\n"
            + "uniform int uChannel[" + REGIONS + "];\n"
            + "uniform float uWeight[" + REGIONS + "];\n"
            + "uniform vec3 uColor[" + REGIONS + "];\n"
            + "uniform float uScreen[" + REGIONS + "];\n"
            + "uniform float uMinCoverage[" + REGIONS + "];\n"
            + "uniform float uCap;\n"
            + "in vec2 vUv;\n"
            + "layout(location = 0) out vec4 oColor;\n"
            + "const vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 base = texture(uSource, vUv);\n"
            + "    vec3 c = base.rgb;\n"
            + "    vec2 px = gl_FragCoord.xy;\n"
            + "    if (px.x >= uBounds.x && px.y >= uBounds.y && px.x <= uBounds.z && px.y <= uBounds.w) {\n"
            + "        vec4 mask = texture(uMask, vUv);\n"
            + "        for (int i = 0; i < " + REGIONS + "; i++) {\n"
            + "            int channel = uChannel[i];\n"
            + "            if (channel < 0 || uWeight[i] <= 0.0) continue;\n"
            + "            float coverage = mask[channel];\n"
            + "            if (coverage < uMinCoverage[i]) continue;\n"
            + "            vec3 tinted;\n"
            + "            if (uScreen[i] > 0.5) {\n"
            + "                tinted = min(1.0 - (1.0 - c) * (1.0 - uColor[i]), c + uCap);\n"
            + "            } else {\n"
            + "                float colorLuma = max(dot(uColor[i], LUMA), 0.001);\n"
            + "                tinted = clamp(uColor[i] * (dot(c, LUMA) / colorLuma), 0.0, 1.0);\n"
            + "            }\n"
            + "            c = mix(c, tinted, clamp(uWeight[i] * coverage, 0.0, 1.0));\n"
            + "        }\n"
            + "    }\n"
            + "    oColor = vec4(c, base.a);\n"
            + "}\n";

    private final BertyGlState mGlState = new BertyGlState();

    private boolean mDisposed = false;
    private boolean mDisabled = false;
    private boolean mPrepared = false;

    private int mProgram = 0;
    private int mBoundsLocation = -1;
    private int mChannelLocation = -1;
    private int mWeightLocation = -1;
    private int mColorLocation = -1;
    private int mScreenLocation = -1;
    private int mMinCoverageLocation = -1;
    private int mCapLocation = -1;
    private final TextureFramebuffer mTarget = new TextureFramebuffer(false);

    /** This frame's region uniforms, filled by {@link #setRegions}. */
    private final int[] mChannels = new int[REGIONS];
    private final float[] mWeights = new float[REGIONS];
    private final float[] mColors = new float[REGIONS * 3];
    private final float[] mScreens = new float[REGIONS];
    private final float[] mMinCoverages = new float[REGIONS];
    private final float[] mBounds = new float[4];

    /**
     * Applies the makeup. Returns {@code inputTexture} unchanged when the config has no makeup,
     * there is no mask, no region can be drawn, or the pass fails.
     *
     * @param maskTexture       the mask from {@link BertyMask#apply}, or 0
     * @param finalMapTextureId the warp's map; the mask already follows it, so it is not read here
     * @param bounds            {left, bottom, right, top} in pixels outside which nothing changes,
     *                          or null for the whole target
     * @param stateSaved        true when the caller saved the GL state around this call
     */
    public int apply(int inputTexture, int width, int height, FaceMeshSource mesh, BertyConfig config,
                     int maskTexture, int finalMapTextureId, float[] bounds, boolean stateSaved) {
        try {
            return applyOrThrow(inputTexture, width, height, mesh, config, maskTexture, bounds,
                    stateSaved);
        } catch (Throwable t) {
            disable("apply threw " + t);
            return inputTexture;
        }
    }

    private int applyOrThrow(int inputTexture, int width, int height, FaceMeshSource mesh,
                             BertyConfig config, int maskTexture, float[] bounds, boolean stateSaved) {
        if (mDisposed || mDisabled || inputTexture <= 0 || maskTexture <= 0
                || width <= 0 || height <= 0
                || config == null || !config.hasMakeup()
                || mesh == null || !mesh.hasFace()
                || !setRegions(config)) {
            return inputTexture;
        }
        if (!mPrepared && !BertyWarp.isOpenGlEs3()) {
            disable("needs OpenGL ES 3");
            return inputTexture;
        }
        if (bounds != null) {
            System.arraycopy(bounds, 0, mBounds, 0, 4);
        } else {
            mBounds[0] = 0f;
            mBounds[1] = 0f;
            mBounds[2] = width;
            mBounds[3] = height;
        }
        if (!stateSaved) {
            mGlState.save(2);
        }
        String failure = null;
        try {
            if (!mPrepared) {
                long prepareStart = SystemClock.elapsedRealtimeNanos();
                failure = prepare();
                BertyPerf.onPrepared(BertyPerf.MAKEUP, prepareStart);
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
            draw(inputTexture, maskTexture, config.makeupRecolor(), width, height);
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                BertyWarp.drainErrors();
                failure = "draw glError 0x" + Integer.toHexString(error);
                return inputTexture;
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
     * Fills the region uniforms from the config and its recolor data. Returns false when no region
     * can be drawn: no recolor, or every region has no strength or no mask channel.
     */
    private boolean setRegions(BertyConfig config) {
        BertyRecolor recolor = config.makeupRecolor();
        if (recolor == null) {
            return false;
        }
        BertyAtlas atlas = null;
        boolean any = false;
        int count = Math.min(REGIONS, config.makeupRegionCount());
        for (int i = 0; i < REGIONS; i++) {
            mChannels[i] = -1;
            mWeights[i] = 0f;
            if (i >= count || !(config.makeupStrength(i) > 0f)) {
                continue;
            }
            int channel;
            if (recolor.maskKind(i) == BertyRecolor.MASK_POLYGON) {
                channel = recolor.polygonChannel(i);
            } else {
                if (atlas == null) {
                    atlas = BertyAtlas.get();
                }
                channel = atlas == null ? -1 : atlas.channel(recolor.atlasName(i));
            }
            if (channel < 0 || channel > 3) {
                continue;
            }
            int finish = config.makeupFinish(i);
            float k = recolor.k(i);
            if (finish >= 0 && finish < recolor.finishCount()) {
                k = Math.min(k, recolor.finishKMax(finish));
            }
            int color = config.makeupColor(i);
            mChannels[i] = channel;
            mWeights[i] = config.makeupStrength(i) * k;
            mColors[i * 3] = ((color >> 16) & 0xFF) / 255f;
            mColors[i * 3 + 1] = ((color >> 8) & 0xFF) / 255f;
            mColors[i * 3 + 2] = (color & 0xFF) / 255f;
            mScreens[i] = recolor.isScreenBlend(i) ? 1f : 0f;
            mMinCoverages[i] = recolor.minCoverage(i);
            any |= mWeights[i] > 0f;
        }
        return any;
    }

    /** Forgets this frame's region uniforms; the GL objects stay. */
    public void skip() {
        for (int i = 0; i < REGIONS; i++) {
            mChannels[i] = -1;
            mWeights[i] = 0f;
        }
    }

    /** Permanently stops the pass and releases its GL objects. */
    public void dispose() {
        mDisposed = true;
        skip();
        releaseGl();
    }

    private void draw(int inputTexture, int maskTexture, BertyRecolor recolor, int width, int height) {
        mTarget.bind();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES30.GL_BLEND);
        GLES20.glDisable(GLES30.GL_CULL_FACE);
        GLES20.glDisable(GLES30.GL_DEPTH_TEST);
        GLES20.glDisable(GLES30.GL_SCISSOR_TEST);
        GLES20.glUseProgram(mProgram);
        GLES30.glBindVertexArray(0);
        GLES20.glUniform4f(mBoundsLocation, mBounds[0], mBounds[1], mBounds[2], mBounds[3]);
        GLES20.glUniform1iv(mChannelLocation, REGIONS, mChannels, 0);
        GLES20.glUniform1fv(mWeightLocation, REGIONS, mWeights, 0);
        GLES20.glUniform3fv(mColorLocation, REGIONS, mColors, 0);
        GLES20.glUniform1fv(mScreenLocation, REGIONS, mScreens, 0);
        GLES20.glUniform1fv(mMinCoverageLocation, REGIONS, mMinCoverages, 0);
        GLES20.glUniform1f(mCapLocation, recolor.screen()[0]);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, maskTexture);
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, inputTexture);
        mGlState.bindLinearClampSampler(0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
        mGlState.unbindSamplers();
    }

    /** @return null on success, otherwise the failure reason. */
    private String prepare() {
        BertyWarp.drainErrors();
        mProgram = BertyWarp.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (mProgram == 0) {
            return "program failed";
        }
        mBoundsLocation = GLES20.glGetUniformLocation(mProgram, "uBounds");
        mChannelLocation = GLES20.glGetUniformLocation(mProgram, "uChannel");
        mWeightLocation = GLES20.glGetUniformLocation(mProgram, "uWeight");
        mColorLocation = GLES20.glGetUniformLocation(mProgram, "uColor");
        mScreenLocation = GLES20.glGetUniformLocation(mProgram, "uScreen");
        mMinCoverageLocation = GLES20.glGetUniformLocation(mProgram, "uMinCoverage");
        mCapLocation = GLES20.glGetUniformLocation(mProgram, "uCap");
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uSource"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uMask"), 1);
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
        mPrepared = false;
    }

    /** Disables the pass for good, reports the failure and releases its GL objects. */
    private void disable(String reason) {
        mDisabled = true;
        BertyGlSupport.markPassFailed(BertyGlSupport.FEATURE_MAKEUP, "makeup", reason);
        skip();
        releaseGl();
    }
}
