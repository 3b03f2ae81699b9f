/*
 * Renders camera frames supplied as three Y, U and V plane textures, either straight to the
 * current viewport or through an offscreen RGBA framebuffer. In the framebuffer path, optional
 * warp, beauty, softlight and makeup passes run in that order before a final RGB draw. Shader
 * programs are built lazily on first use and rebuilt when their dirty flag is set, and each draw
 * binds a full-screen quad whose texture coordinates bindGeometry may first transform on the CPU.
 * Filter textures from the active FilterState are bound after the input planes, and a separate
 * path reads back a square frame for the object detector. After release(), drawRgb, drawBeautified
 * and drawWithEffects return early.
 */
package app.webrtc;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import geometry.ImageTransform;
import geometry.Vector4;
import app.gl.ShaderProgram;
import app.listeners.CallbackAdapter;
import app.listeners.RenderUtils;
import detector.DetectionListener;
import detector.ObjectDetector;
import detector.PixelDetectTask;
import face.gesture.CameraSource;
import face.gesture.GestureTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import vixr.bermuda.beautification.BeautiRenderer;
import vixr.bermuda.beautification.BertyConfig;
import vixr.bermuda.beautification.BertyCrashGuard;
import vixr.bermuda.beautification.BertyDeviceGate;
import vixr.bermuda.beautification.BertyGlState;
import vixr.bermuda.beautification.BertyMakeup;
import vixr.bermuda.beautification.BertyMask;
import vixr.bermuda.beautification.BertySoftlight;
import vixr.bermuda.beautification.BertyWarp;
import vixr.bermuda.beautification.FaceMeshSource;

/**
 * Local camera preview renderer working from YUV planes.
 *
 *   - drawWithEffects(): converts the YUV planes into an RGBA frameBuffer, runs the
 *     warp / beauty / softlight / makeup passes and draws the result with drawBeautified()
 *   - drawRgb(): plain texture-matrix pass
 *   - drawYuv(): YUV plane pass into frameBuffer (GL_RGBA)
 *   - deliverFrame(): reads back a square RGBA frame and hands it to the ObjectDetector
 *
 * The active filter can be changed at runtime via {@link #setEffect(String, String)}.
 */
public final class PreviewRenderer {

    /**
     * Converts one pixel from three single-channel plane textures, centring chroma by subtracting
     * 0.5 before the usual YUV-to-RGB weights are applied. The leading GLSL comment is a marker:
     * createProgram picks the YUV sampler layout by searching the source for it.
     */
    private static final String YUV_FRAGMENT_SHADER =
            "// YUV_FRAGMENT_SHADER_STRING\n" +
            "precision mediump float;\n" +
            "varying vec2 interp_tc;\n" +
            "\n" +
            "uniform sampler2D y_tex;\n" +
            "uniform sampler2D u_tex;\n" +
            "uniform sampler2D v_tex;\n" +
            "\n" +
            "void main() {\n" +
            "  float y = texture2D(y_tex, interp_tc).r;\n" +
            "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
            "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n" +
            "}\n";
    /**
     * Samples one RGBA texture unchanged; its leading comment is the marker createProgram looks
     * for to choose the RGB sampler layout.
     */
    private static final String RGB_FRAGMENT_SHADER =
            "// RGB_FRAGMENT_SHADER_STRING\n" +
            "precision mediump float;\n" +
            "varying vec2 interp_tc;\n" +
            "\n" +
            "uniform sampler2D rgb_tex;\n" +
            "\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(rgb_tex, interp_tc);\n" +
            "}\n";

    /**
     * Texture coordinates with u mirrored relative to flippedTexCoords, in the same corner order
     * as quadVertices.
     */
    private static final FloatBuffer flippedDrawNormalTc = RenderUtils.createFloatBuffer(
            new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f});
    /**
     * Texture coordinates with v flipped relative to flippedTexCoords, so the first two vertices
     * sample the opposite edge.
     */
    private static final FloatBuffer textureCoordsInverted = RenderUtils.createFloatBuffer(
            new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f});
    /**
     * Aspect matrix built with the flag false; drawYuvMatrix uses it as the right-hand factor
     * after the caller's texture matrix when force is false.
     */
    public static final float[] normalMatrix = RenderUtils.buildAspectMatrix(new float[16], false, -1.0f, 1.0f);

    public final GlRenderer context;
    public final BeautyRenderer settings;
    public BeautiRenderer beautiRenderer;
    // fbo
    public TextureFramebuffer frameBuffer;
    /**
     * Square offscreen target that deliverFrame draws into and reads back; created on the first
     * detection and resized to the detector input.
     */
    public TextureFramebuffer readFrameBuffer;
    /**
     * Set once by release(); the draw entry points and setEffect check it so later calls do
     * nothing.
     */
    public boolean released = false;
    /**
     * Scratch matrix for products of two matrices; every draw that combines matrices overwrites
     * it, so no caller may keep a reference across draws.
     */
    public final float[] tmpMatrix = new float[16];
    /**
     * Reused by bindGeometry to apply a texture matrix to each corner without allocating per
     * frame.
     */
    public final ImageTransform transform = new ImageTransform();
    /**
     * Four corners matching the four vertices of quadVertices, reused on every bindGeometry call.
     */
    public final Vector4[] corners = new Vector4[]{new Vector4(), new Vector4(), new Vector4(), new Vector4()};
    /**
     * Holds the transformed texture coordinates that bindGeometry fills and hands to GL as the
     * in_tc attribute.
     */
    public final FloatBuffer cornerBuffer;

    {
        // 4 corners * 2 components * 4 bytes per float = 32 bytes, allocated direct in native
        // order because GL reads the vertex data straight from the buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        cornerBuffer = bb.asFloatBuffer();
    }

    // ===== beauty effect modules (face-deformation pipeline) =====
    /**
     * face deformation; runs before the beauty pass.
     */
    public vixr.bermuda.beautification.BertyWarp warp = null;
    /**
     * alpha mask, consumed by makeup.
     */
    public vixr.bermuda.beautification.BertyMask mask = null;
    /**
     * makeup pass, composited with the mask.
     */
    public vixr.bermuda.beautification.BertyMakeup makeup = null;
    /**
     * Softlight pass, run after beauty and before makeup; it receives the warp map so it can
     * follow the deformed face.
     */
    public vixr.bermuda.beautification.BertySoftlight softlight = null;
    /**
     * GL state saved and restored around the makeup pass.
     */
    public final vixr.bermuda.beautification.BertyGlState glState = new vixr.bermuda.beautification.BertyGlState();
    /**
     * bounds the mask reports as moved.
     */
    public final float[] movedBounds = new float[4];
    /**
     * max warp displacement, px.
     */
    public final float[] maxOffset = new float[2];
    /**
     * Set by drawWithEffects when warp, softlight or makeup returned a texture id different from
     * its input.
     */
    public boolean textureChanged = false;
    /**
     * Records the beauty decision of the last drawWithEffects call, after the force and filter
     * rules were applied.
     */
    public boolean lastBeautified = false;
    /**
     * Filter whose name and textures drive program creation and drawing.
     */
    public FilterState primaryEffect;
    /**
     * Filter queued by setEffect; right after construction it is the same object as primaryEffect.
     */
    public FilterState pendingEffect;

    /**
     * Listener handed to each FilterState's apply call.
     */
    public final CallbackAdapter configListener = new CallbackAdapter(this, 28);

    /**
     * Builds a FilterState from the name and parameters, installs it as both the active and the
     * pending filter, and applies it through configListener. No GL work happens here; shader
     * programs and framebuffers are created on the first draw call.
     */
    public PreviewRenderer(GlRenderer ctx, BeautyRenderer beautyRenderer, String filterName, String filterParams) {
        this.context = ctx;
        this.settings = beautyRenderer;
        this.beautiRenderer = new BeautiRenderer();
        // Set filter
        FilterState effect = new FilterState(ctx, beautyRenderer, filterName, filterParams);
        this.primaryEffect = effect;
        this.pendingEffect = effect;
        effect.apply(configListener);
    }

    /**
     * Copies only the name and parameters, so a new FilterState is built instead of sharing the
     * one passed in.
     */
    public PreviewRenderer(GlRenderer ctx, BeautyRenderer beautyRenderer, FilterState filterState) {
        this(ctx, beautyRenderer, filterState.filterName, filterState.filterParams);
    }

    /**
     * Compiles vertexShader with the given fragment source, caches uniform and attribute
     * locations, and binds samplers to texture units. YUV uses units 0 to 2 for the planes and 3+i
     * for texture_filter(i+1); RGB uses unit 0 and 1+i. Example: textureIds {0, 7} adds only
     * texture_filter2, bound to unit 4 for YUV or unit 2 for RGB. Must run on the GL thread with a
     * current context.
     */
    public final ShaderProgram createProgram(String fragmentSource) {
        ArrayList<String> uniforms = new ArrayList<String>();
        ArrayList<String> attributes = new ArrayList<String>();

        final boolean applyYuy2Rgb;
        if (fragmentSource.contains("YUV_FRAGMENT_SHADER")) {
            applyYuy2Rgb = true;
        } else if (fragmentSource.contains("RGB_FRAGMENT_SHADER")) {
            applyYuy2Rgb = false;
        } else {
            // A custom yuvShader or rgbShader must keep the marker text, because without it no
            // program is built.
            return null;
        }

        if (applyYuy2Rgb) {
            // Y, U and V plane samplers
            uniforms.add("y_tex");
            uniforms.add("u_tex");
            uniforms.add("v_tex");
        } else {
            // RGB input sampler
            uniforms.add("rgb_tex");

            // The face-bounds uniforms exist only for these three filters; drawBeautified sets
            // them under the same case-insensitive name test, so the two lists must stay in step.
            String filterName = this.primaryEffect.filterName;
            if (filterName.equalsIgnoreCase("FACE_LETTERBOX") || filterName.equalsIgnoreCase("FACE_BLURBIAS") || filterName.equalsIgnoreCase("CUSTOM")) {
                uniforms.add("left");
                uniforms.add("right");
                uniforms.add("top");
                uniforms.add("bottom");
            }
        }

        // Vertex attributes
        attributes.add("in_pos");
        attributes.add("in_tc");

        int[] textureIds = this.primaryEffect.textureIds;
        // Add support of texture_filterN
        for (int i = 0; i < textureIds.length; i++) {
            // An id of 0 or less marks an empty slot that is neither looked up nor assigned, but
            // later slots keep their index-based names and units.
            if (textureIds[i] > 0) {
                uniforms.add("texture_filter" + (i + 1));
            }
        }

        ShaderProgram program = new ShaderProgram(vertexShader, fragmentSource);

        // Look up uniform and attribute locations
        for (String string : uniforms) {
            // Locations are cached by name so draw code avoids repeated GL queries; a name that is
            // not an active uniform maps to -1.
            Integer integer = GLES20.glGetUniformLocation(program.programId, string);
            program.uniformLocations.put(string, integer);
        }
        for (String string : attributes) {
            Integer integer = GLES20.glGetAttribLocation(program.programId, string);
            program.attribLocations.put(string, integer);
        }

        // Cached separately because bindGeometry reads these two on every draw.
        program.positionLocation = program.getAttribLocation("in_pos");
        program.texCoordLocation = program.getAttribLocation("in_tc");

        // Assign texture units to the samplers
        program.use();
        // glUniform1i affects the program in use, which is why use() precedes these calls.
        if (applyYuy2Rgb) {
            GLES20.glUniform1i(program.getUniformLocation("y_tex"), 0 /* GL_TEXTURE0 */);
            GLES20.glUniform1i(program.getUniformLocation("u_tex"), 1 /* GL_TEXTURE1 */);
            GLES20.glUniform1i(program.getUniformLocation("v_tex"), 2 /* GL_TEXTURE2 */);
        } else {
            GLES20.glUniform1i(program.getUniformLocation("rgb_tex"), 0 /* GL_TEXTURE0 */);
        }
        // Failures while assigning filter units are printed and ignored, so the program is still
        // returned.
        try {
            // Filter textures follow the input textures
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] > 0) {
                    if (applyYuy2Rgb) {
                        GLES20.glUniform1i(program.getUniformLocation("texture_filter" + (i + 1)), i + 3);
                    } else {
                        GLES20.glUniform1i(program.getUniformLocation("texture_filter" + (i + 1)), i + 1);
                    }
                }
            }
        } catch (Throwable undefined) {
            undefined.printStackTrace();
        }
        return program;
    }

    public static final FloatBuffer flippedTexCoords = RenderUtils.createFloatBuffer(
            new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
    /**
     * Frees GL resources and must run on the GL thread that owns the context. The released flag
     * makes repeat calls return at once, and synchronized excludes the lazy program creation in
     * the draw methods. Programs and framebuffers go first, then effects and the beauty renderer,
     * and primaryEffect is released last.
     */
    public final synchronized void release() {
        if (released) return;
        released = true;
        if (yuvMatrixProgram != null) {
            yuvMatrixProgram.release();
            yuvMatrixProgram = null;
        }
        if (yuvPlanarProgram != null) {
            yuvPlanarProgram.release();
            yuvPlanarProgram = null;
        }
        if (rgbProgram != null) {
            rgbProgram.release();
            rgbProgram = null;
        }
        if (rgbEffectProgram != null) {
            rgbEffectProgram.release();
            rgbEffectProgram = null;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (readFrameBuffer != null) {
            readFrameBuffer.release();
            readFrameBuffer = null;
        }
		releaseEffects();
		if (beautiRenderer != null) {
			beautiRenderer.dispose();
			beautiRenderer = null;
		}
		primaryEffect.release();
    }

	/**
	 * Passes clip-space positions through unchanged and forwards the texture coordinate. Every
	 * program shares this shader, so any matrix is applied on the CPU in bindGeometry instead of
	 * here.
	 */
	public final String vertexShader =
			"varying vec2 interp_tc;\n" +
            "attribute mediump vec4 in_pos;\n" +
            "attribute mediump vec2 in_tc;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_Position = in_pos;\n" +
            "    interp_tc = in_tc;\n" +
            "}\n";
	/**
	 * Replaceable fragment sources; after changing one, set yuvProgramDirty or rgbProgramDirty so
	 * the next draw rebuilds the matching program.
	 */
	public String yuvShader = YUV_FRAGMENT_SHADER;
	public String rgbShader = RGB_FRAGMENT_SHADER;
	/**
	 * Detector read-back storage, reallocated only when the detector input size changes;
	 * readBuffer wraps readPixels so glReadPixels writes straight into the array.
	 */
	public int[] readPixels;
    public IntBuffer readBuffer;
    /**
     * Edge length of the current read-back square, 0 until the first detection.
     */
    public int readSize = 0;

    /**
     * Final on-screen pass: draws texture through the RGB effect program with the combined matrix,
     * after setting face-bounds uniforms for face filters and binding filter textures to units 1
     * and up. force turns the beauty flag off, and here that flag only decides whether mipmaps are
     * regenerated.
     */
    public final void drawBeautified(int texture, FloatBuffer textureBuffer, float[] fboMatrix, float[] localMatrix, int x, int y, int width, int height, boolean force) {
        if (released) {
            return;
        }
		if (frameBuffer == null) {
			frameBuffer = new TextureFramebuffer(true);
		}
		if (beautiRenderer == null) {
			beautiRenderer = new BeautiRenderer();
		}

		boolean beauti = beautiRenderer.isBeautified();
		if (force) beauti = false;

        float[] envMatrix;
        // envMatrix is whichever matrix is non-null, or the product fboMatrix × localMatrix in
        // tmpMatrix; with both null it stays null, and bindGeometry passes the coordinates through
        // unchanged.
        if (fboMatrix == null) {
            envMatrix = localMatrix;
        } else if (localMatrix == null) {
            envMatrix = fboMatrix;
        } else {
            envMatrix = tmpMatrix;
            Matrix.multiplyMM(envMatrix, 0, fboMatrix, 0, localMatrix, 0);
        }

        // do the rgba render
        synchronized (this) {
			// Rebuilt after rgbShader changes, releasing the old program first.
			if (rgbEffectProgram == null || this.rgbProgramDirty) {
				if (rgbEffectProgram != null) rgbEffectProgram.release();
                rgbEffectProgram = createProgram(rgbShader);
                this.rgbProgramDirty = false;
            }

			// Also calls use() on the program, which the uniform calls below depend on.
			bindGeometry(rgbEffectProgram, textureBuffer, envMatrix);
            String filterName = this.primaryEffect.filterName;
            if (filterName.equalsIgnoreCase("FACE_LETTERBOX") || filterName.equalsIgnoreCase("FACE_BLURBIAS") || filterName.equalsIgnoreCase("CUSTOM")) {
                int pos_left = rgbEffectProgram.getUniformLocation("left");
                int pos_right = rgbEffectProgram.getUniformLocation("right");
                int pos_top = rgbEffectProgram.getUniformLocation("top");
                int pos_bottom = rgbEffectProgram.getUniformLocation("bottom");
                // update face position for filter before draw
				GestureTracker source = settings.faceSource;
				if (source != null && source.listening) {
                    // An option that is missing, empty, not a string or not a number leaves the
                    // defaults of 1.0 for height weight and 0.0 for up weight.
                    float faceHeightWeight = 1.0f;
                    try {
                        String heightWeightString = (String) primaryEffect.options.get("faceHeightWeight");
                        if (heightWeightString == null) heightWeightString = "";
                        if (!heightWeightString.isEmpty()) {
                            faceHeightWeight = Float.parseFloat(heightWeightString);
                        }
                    } catch (Exception ignored) {
                    }
                    float faceUpWeight = 0.0f;
                    try {
                        String heightWeightString = (String) primaryEffect.options.get("faceUpWeight");
                        if (heightWeightString == null) heightWeightString = "";
                        if (!heightWeightString.isEmpty()) {
                            faceUpWeight = Float.parseFloat(heightWeightString);
                        }
                    } catch (Exception ignored) {
                    }
					// Bounds in pixels: face_width scales with the tracker frame index and
					// faceHeightWeight, and face_up is half of it unless faceUpWeight is set.
					// Example: getFrameIndex() 200 with default weights gives face_width 166 and
					// face_up 83, while faceUpWeight 1.5 gives face_up 0.83*200/2*1.5 = 124.5.
					float face_width = 0.83f * source.getFrameIndex();
					face_width *= faceHeightWeight;
					float face_up = (faceUpWeight != 0.0f) ? (0.83f * source.getFrameIndex() / 2 * faceUpWeight) : (face_width / 2);
					// face center: landmark values at index 140 and 141
					CameraSource landmarkSource = (CameraSource) source;
					// center_x is the landmark value at index 140. The second position(140)
					// followed by one discarded get makes center_y the value at index 141, and
					// both are truncated to whole numbers.
					landmarkSource.landmarks.position(140);
					float center_x = (int) landmarkSource.landmarks.get();
					landmarkSource.landmarks.position(140);
					landmarkSource.landmarks.get();
					float center_y = (int) landmarkSource.landmarks.get();
					// Frame width and height used to turn the pixel bounds into 0..1 texture
					// fractions.
					float videoWidth = source.trackedCount;
					float videoHeight = source.lastEvent;
					float deg = source.getRoll();
					int rotation = settings.frameRotation;
                    float left;
                    float right;
                    float top;
                    float bottom;
					// For rotations 0 and 180 the roll is shifted by 270 degrees before the sector
					// tests; for example, roll 10 becomes 280.
					if (rotation == 0 || rotation == 180) {
						deg = (deg + 270) % 360;
					}
					// Each rotation maps four roll sectors (above 315 or below 45, 45 up to 135,
					// 135 up to 225, and 225 to 315) either to a horizontal band, with left and
					// right from center_x and top and bottom full, or to a vertical band from
					// center_y. Example: rotation 0, roll 10 becomes 280, and with center_x 320,
					// width 640, face_up 83 and face_width 166 the last branch gives left 237/640
					// ≈ 0.370 and right 403/640 ≈ 0.630.
					if (rotation == 90) {
						if (deg < 45 || deg > 315) {
							left = (center_x - face_up) / videoWidth;
							right = (center_x + face_width / 2) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						} else if (deg < 135) {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_width / 2) / videoHeight;
							bottom = (center_y - face_up) / videoHeight;
						} else if (deg < 225) {
							left = (center_x - face_width / 2) / videoWidth;
							right = (center_x + face_up) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						} else {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_up) / videoHeight;
							bottom = (center_y - face_width / 2) / videoHeight;
						}
					} else if (rotation == 270) {
						if (deg < 45 || deg > 315) {
							left = (center_x - face_width / 2) / videoWidth;
							right = (center_x + face_up) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						} else if (deg < 135) {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_up) / videoHeight;
							bottom = (center_y - face_width / 2) / videoHeight;
						} else if (deg < 225) {
							left = (center_x - face_up) / videoWidth;
							right = (center_x + face_width / 2) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						} else {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_width / 2) / videoHeight;
							bottom = (center_y - face_up) / videoHeight;
						}
					} else if (rotation == 0) {
						if (deg < 45 || deg > 315) {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_width / 2) / videoHeight;
							bottom = (center_y - face_up) / videoHeight;
						} else if (deg < 135) {
							left = (center_x - face_width / 2) / videoWidth;
							right = (center_x + face_up) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						} else if (deg < 225) {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_width / 2) / videoHeight;
							bottom = (center_y - face_up) / videoHeight;
						} else {
							left = (center_x - face_up) / videoWidth;
							right = (center_x + face_width / 2) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						}
                    } else {
						if (deg < 45 || deg > 315) {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_up) / videoHeight;
							bottom = (center_y - face_width / 2) / videoHeight;
						} else if (deg < 135) {
							left = (center_x - face_up) / videoWidth;
							right = (center_x + face_width / 2) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						} else if (deg < 225) {
							left = 0.0f;
							right = 1.0f;
							top = (center_y + face_width / 2) / videoHeight;
							bottom = (center_y - face_up) / videoHeight;
						} else {
							left = (center_x - face_width / 2) / videoWidth;
							right = (center_x + face_up) / videoWidth;
							top = 1.0f;
							bottom = 0.0f;
						}
                    }

					// The values are fractions of the frame, and nothing clamps them, so a face
					// near an edge can yield values below 0 or above 1.
					GLES20.glUniform1f(pos_left, left);
					GLES20.glUniform1f(pos_right, right);
					GLES20.glUniform1f(pos_top, top);
					GLES20.glUniform1f(pos_bottom, bottom);
                }
            }
        }

        // body
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		// Mipmaps are regenerated only when the framebuffer's own texture is drawn with repeat
		// wrapping and beauty is off.
		boolean nativeWould = !beauti && (texture == frameBuffer.textureId && frameBuffer.repeatWrap);
        if (nativeWould) {
            // Be sure render with mipmap
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}

        // Filter textures go to units 1+i, matching the RGB layout that createProgram assigned.
        int[] textureIds = this.primaryEffect.textureIds;
        // Bind extra textures
        for (int i = 0; i < textureIds.length; i++) {
            if (textureIds[i] > 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            }
        }

        // Draws the four-vertex quad set up by bindGeometry into this viewport of whatever
        // framebuffer is currently bound.
        GLES20.glViewport(x, y, width, height);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Draws an RGB texture with the plain RGB program, combining matrices as texMatrix ×
     * localMatrix; no filter textures or face uniforms are set here.
     */
    public final void drawRgb(int textureId, FloatBuffer vertexBuffer, float[] texMatrix, float[] localMatrix, int x, int y, int width, int height) {
        if (released) return;
        float[] matrix;
        if (texMatrix == null) {
            matrix = localMatrix;
        } else if (localMatrix != null) {
            matrix = tmpMatrix;
            Matrix.multiplyMM(matrix, 0, texMatrix, 0, localMatrix, 0);
        } else {
            matrix = texMatrix;
        }
        synchronized (this) {
            if (rgbProgram == null) {
                // Created lazily on the GL thread
                rgbProgram = createProgram(RGB_FRAGMENT_SHADER);
            }
            bindGeometry(rgbProgram, vertexBuffer, matrix);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glViewport(x, y, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Converts the three plane textures into frameBuffer at inW×inH using the current yuvShader,
     * flippedTexCoords and no matrix, then unbinds the framebuffer. textures must hold at least
     * three ids, for the Y, U and V planes in that order.
     */
    public final void drawYuv(int inW, int inH, int[] textures) {
        if (frameBuffer == null) {
            // RGBA framebuffer for beauty mode process
            frameBuffer = new TextureFramebuffer(true);
        }
        // Resized on every call so a change in camera resolution takes effect before drawing.
        frameBuffer.setSize(inW, inH);
        frameBuffer.bind();

        int[] textureIds = null;
        synchronized (this) {
            if (yuvPlanarProgram == null || this.yuvProgramDirty) {
                if (yuvPlanarProgram != null) yuvPlanarProgram.release();
                yuvPlanarProgram = createProgram(yuvShader);
                this.yuvProgramDirty = false;
            }

            bindGeometry(yuvPlanarProgram, flippedTexCoords, null);
            // Filter textures are bound only for a custom yuvShader; the built-in one samples
            // none.
            if (!YUV_FRAGMENT_SHADER.equals(this.yuvShader)) {
                textureIds = this.primaryEffect.textureIds;
            }
        }

        // yuv plane texture
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        }
        if (textureIds != null) {
            // Bind extra textures
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] > 0) {
                    // Units 3+i follow the three plane units, matching the YUV layout in
                    // createProgram.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                }
            }
        }

        GLES20.glViewport(0, 0, inW, inH);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        frameBuffer.unbind();
    }

    // ===== beauty filter pipeline (local preview) =====
    public final void drawWithEffects(int[] textures, FloatBuffer textureBuffer, float[] texMatrix, float[] localMatrix,
            int inW, int inH, int x, int y, int width, int height, boolean force) {
        // Entry point for the local preview. It decides which passes run, then either draws the
        // planes straight to the viewport or converts them into frameBuffer. In the framebuffer
        // path it chains warp, beauty, softlight and makeup, each consuming the previous pass's
        // texture, before drawBeautified presents the result.
        if (released) {
            return;
        }
        if (beautiRenderer == null) {
            beautiRenderer = new BeautiRenderer();
        }
        // Beauty starts from the renderer's own flag; force clears it, and unless beauty mode is
        // 3, any filter other than NONE or BE_DEFAULT clears it too.
        boolean beauti = beautiRenderer.isBeautified();
        if (force) beauti = false;
        FilterState effect = primaryEffect;
        if (effect != null && beautiRenderer.getBeautiMode() != 3) {
            String filterName = effect.filterName;
            // other filters are drawn without the beauty pass
            if (!"NONE".equals(filterName) && !"BE_DEFAULT".equals(filterName)) {
                beauti = false;
            }
        }
        BertyConfig config = settings.beautyConfig;
        // With no config, or none of morph, makeup and softlight enabled, every effect module and
        // the saved GL state are disposed; the modules are recreated on demand later.
        if (config == null || !config.hasMorph() && !config.hasMakeup() && !config.hasSoftlight()) {
            releaseEffects();
        }
        boolean effectsAllowed;
        if (config != null) {
            // Effects need the device gate to report state 1 and must not be suspended. A null
            // config disables them, and the short-circuit in the checks below then keeps
            // config.has* from being called on null.
            effectsAllowed = BertyDeviceGate.state() == 1 && !settings.effectsSuspended;
        } else {
            effectsAllowed = false;
        }
        FaceMeshSource source = settings.faceMesh;
        // Each pass also needs a detected face, and a pass that will not run this frame is still
        // notified through skip().
        boolean doWarp = effectsAllowed && config.hasMorph() && source.hasFace();
        if (!doWarp) {
            if (warp != null) {
                warp.skip();
            }
        }
        boolean doSoftlight = effectsAllowed && config.hasSoftlight() && source.hasFace();
        if (!doSoftlight) {
            if (softlight != null) {
                softlight.skip();
            }
        }
        boolean doMakeup = effectsAllowed && config.hasMakeup() && source.hasFace();
        // Reset on every frame; the passes below OR their results into it.
        textureChanged = false;
        lastBeautified = beauti;
        if (!doMakeup) {
            if (mask != null) {
                mask.skip();
            }
            if (makeup != null) {
                makeup.skip();
            }
        }

        // Fast path, taken only with the built-in RGB shader and no pass active: the planes go
        // straight to the viewport with the combined matrix, skipping frameBuffer and
        // drawBeautified. A custom rgbShader forces the slow path so that shader gets applied.
        if (RGB_FRAGMENT_SHADER.equals(rgbShader) && !beauti && !doWarp && !doSoftlight && !doMakeup) {
            // no effect active: draw the YUV planes directly
            float[] matrix;
            if (texMatrix == null) {
                matrix = localMatrix;
            } else if (localMatrix == null) {
                matrix = texMatrix;
            } else {
                matrix = tmpMatrix;
                Matrix.multiplyMM(matrix, 0, texMatrix, 0, localMatrix, 0);
            }
            synchronized (this) {
                if (yuvPlanarProgram == null || this.yuvProgramDirty) {
                    if (yuvPlanarProgram != null) yuvPlanarProgram.release();
                    yuvPlanarProgram = createProgram(this.yuvShader);
                    this.yuvProgramDirty = false;
                }
                bindGeometry(yuvPlanarProgram, textureBuffer, matrix);
            }
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            }
            // Same 3+i units as drawYuv, since this draw uses the YUV program.
            int[] textureIds = this.primaryEffect.textureIds;
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] > 0) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                }
            }
            GLES20.glViewport(x, y, width, height);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            return;
        }

        // From here the chain works on frameBuffer's texture at its size, and each pass returns
        // either a new texture id or its input.
        drawYuv(inW, inH, textures);
        int texture = frameBuffer.textureId;
        if (doWarp) {
            if (warp == null) {
                warp = new BertyWarp();
            }
            // Marks the pass in progress; leave() is called once after the final draw if any pass
            // ran.
            BertyCrashGuard.enter("warp");
            int result = warp.apply(texture, frameBuffer.width, frameBuffer.height, source, config);
            textureChanged = result != texture;
            texture = result;
        }
        // Beauty runs between warp and softlight and does not affect textureChanged.
        if (beauti) {
            texture = beautiRenderer.getBeautifiedTexture(texture, frameBuffer.width, frameBuffer.height);
        }
        if (doSoftlight) {
            if (softlight == null) {
                softlight = new BertySoftlight();
            }
            // The warp map and its largest displacement reach later passes only when warp ran and
            // produced a map; otherwise the offsets are zeroed so values left from an earlier
            // frame are not used.
            int finalMapTextureId = doWarp ? warp.finalMapTextureId() : 0;
            if (finalMapTextureId != 0) {
                warp.maxOffsetPx(maxOffset);
            } else {
                maxOffset[0] = 0.0f;
                maxOffset[1] = 0.0f;
            }
            BertyCrashGuard.enter("softlight");
            int result = softlight.apply(texture, frameBuffer.width, frameBuffer.height, source, config,
                    finalMapTextureId, maxOffset[0], maxOffset[1]);
            textureChanged |= result != texture;
            texture = result;
        }
        if (doMakeup) {
            if (mask == null) {
                mask = new BertyMask();
            }
            if (makeup == null) {
                makeup = new BertyMakeup();
            }
            int finalMapTextureId = doWarp ? warp.finalMapTextureId() : 0;
            // Saves GL state before mask and makeup and restores it in finally, so the context is
            // restored even if a pass throws.
            glState.save(9);
            int result;
            try {
                if (finalMapTextureId != 0) {
                    warp.maxOffsetPx(maxOffset);
                } else {
                    maxOffset[0] = 0.0f;
                    maxOffset[1] = 0.0f;
                }
                BertyCrashGuard.enter("makeup");
                // The mask is built first, and its texture feeds makeup as the alpha mask.
                int maskTexture = mask.apply(source, finalMapTextureId, maxOffset[0], maxOffset[1],
                        frameBuffer.width, frameBuffer.height, true);
                // Bounds are passed to makeup only when the mask reports them; otherwise null.
                float[] bounds = mask.movedBounds(movedBounds) ? movedBounds : null;
                result = makeup.apply(texture, frameBuffer.width, frameBuffer.height, source, config, maskTexture,
                        finalMapTextureId, bounds, true);
                textureChanged |= result != texture;
            } finally {
                glState.restore();
            }
            texture = result;
        }
        // Presents the last texture, forwarding force so drawBeautified applies the same beauty
        // override.
        drawBeautified(texture, textureBuffer, texMatrix, localMatrix, x, y, width, height, force);
        if (doWarp || doSoftlight || doMakeup) {
            BertyCrashGuard.leave();
        }
    }

    // ===== shader programs =====
    public ShaderProgram yuvPlanarProgram = null, rgbProgram = null, rgbEffectProgram = null;
    /**
     * Used only by drawYuvMatrix for detector read-back, and always built from the built-in YUV
     * shader, unlike yuvPlanarProgram.
     */
    public ShaderProgram yuvMatrixProgram = null;
    /**
     * Set to make the next draw rebuild yuvPlanarProgram or rgbEffectProgram from the current
     * shader source; cleared after the rebuild.
     */
    public boolean yuvProgramDirty = false;
    public boolean rgbProgramDirty = false;

    /**
     * Draws the planes into the currently bound target at w×h with the built-in YUV shader and no
     * filter textures. The texture matrix is multiplied by normalMatrix, or by flippedOrthoMatrix
     * when force is set, and the product is kept in tmpMatrix.
     */
    public final void drawYuvMatrix(int[] textures, float[] textureMatrix, boolean force, int w, int h) {
        if (!force) {
            Matrix.multiplyMM(tmpMatrix, 0, textureMatrix, 0, normalMatrix, 0);
        } else {
            Matrix.multiplyMM(tmpMatrix, 0, textureMatrix, 0, flippedOrthoMatrix, 0);
        }
        float[] combination = tmpMatrix;
        synchronized (this) {
            if (yuvMatrixProgram == null) {
                // Created lazily on the GL thread
                yuvMatrixProgram = createProgram(YUV_FRAGMENT_SHADER);
            }
            bindGeometry(yuvMatrixProgram, flippedTexCoords, combination);
        }
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        }
        GLES20.glViewport(0, 0, w, h);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Creates the beauty renderer on demand, including after release() has cleared it.
     */
    public final BeautiRenderer getBeautiRenderer() {
        if (beautiRenderer == null) {
            beautiRenderer = new BeautiRenderer();
        }
        return beautiRenderer;
    }

    /**
     * Makes shader current and points in_pos at quadVertices and in_tc at baseTextureBuffer, or at
     * the transformed copy in cornerBuffer when a matrix is given. baseTextureBuffer must hold at
     * least 8 floats from position 0. For a released shader use() is still called, but no
     * attributes are set.
     */
    public final void bindGeometry(ShaderProgram shader, FloatBuffer baseTextureBuffer, float[] textureMatrix) {
        shader.use();

        int location = shader.positionLocation;
        if (!shader.released) {
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, quadVertices);
        }

        // transform the texture coordinates on the CPU when a matrix is given
        if (textureMatrix != null) {
			// Each corner (u, v) is treated as the point (u, v, 0, 1), transformed, and its x and
			// y are written out in quad order.
			final ImageTransform transform = this.transform;
            transform.setMatrix(textureMatrix);
			final Vector4[] corners = this.corners;
            for (int i = 0, len = corners.length; i < len; i++) {
                final Vector4 corner = corners[i];
                // texture coordinate as a point, so set z = 0, w = 1
                corner.set(baseTextureBuffer.get(), baseTextureBuffer.get(), 0.0f, 1.0f);
                transform.apply(corner);

				cornerBuffer.put(corner.x);
				cornerBuffer.put(corner.y);
            }

            // Both buffers are rewound because glVertexAttribPointer reads from the buffer's
            // position, and the next call's relative reads and writes must start at 0.
            baseTextureBuffer.position(0);
			cornerBuffer.position(0);
			int texCoordLocation = shader.texCoordLocation;
			if (shader.released) {
				return;
			}
			GLES20.glEnableVertexAttribArray(texCoordLocation);
			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, cornerBuffer);
        } else {
            int texCoordLocation = shader.texCoordLocation;
            if (!shader.released) {
                GLES20.glEnableVertexAttribArray(texCoordLocation);
                GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, baseTextureBuffer);
            }
        }
    }

	/**
	 * Full-screen quad in clip space ordered bottom-left, bottom-right, top-left, top-right for
	 * GL_TRIANGLE_STRIP; all texture coordinate arrays follow this corner order.
	 */
	public static final FloatBuffer quadVertices = RenderUtils.createFloatBuffer(
			new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});

    /**
     * Counterpart to normalMatrix, built with the flag true; drawYuvMatrix uses it when force is
     * set.
     */
    public static final float[] flippedOrthoMatrix = RenderUtils.buildAspectMatrix(new float[16], true, -1.0f, 1.0f);

    /**
     * Feeds the object detector. When it can accept a frame, this renders the planes into a square
     * of the model's input size, reads the RGBA pixels back and posts a PixelDetectTask on the
     * detector's handler. The GL work happens outside the detector lock, which guards only the
     * hand-off.
     */
    public final void deliverFrame(int[] textures, float[] textureMatrix, boolean force) {
		final ObjectDetector processor = settings.processorState;
		if (processor != null && processor.canDetect()) {
            // Timestamp taken before rendering and read-back, passed to the task as the frame
            // time.
            long millis = SystemClock.elapsedRealtime();
			if (readFrameBuffer == null) {
				readFrameBuffer = new TextureFramebuffer(false);
            }
            // read pixels from ai processor target shape directly
			int resolution = processor.inputShape[2];
            // The arrays are kept while the size stays the same, so successive tasks receive the
            // same int[].
            if (resolution != readSize) {
                readSize = resolution;
                readPixels = new int[resolution * resolution];
                readBuffer = IntBuffer.wrap(readPixels);
            }
			int size = readSize;
			readFrameBuffer.setSize(size, size);
			readFrameBuffer.bind();
			drawYuvMatrix(textures, textureMatrix, force, size, size);
			readBuffer.position(0);
            // Each int receives one pixel's four RGBA bytes, and the buffer is rewound first
            // because glReadPixels writes from its position.
            GLES20.glReadPixels(0, 0, size, size, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
			readFrameBuffer.unbind();

			int[] pixels = readPixels;
			DetectionListener config = processor.modelConfig;
			synchronized (processor) {
				if (pixels != null && size > 0) {
					// Checked again under the lock because the detector's state may change while
					// the frame is being rendered.
					if (!processor.canDetect()) {
						return;
					}
					processor.lastRunTime = SystemClock.elapsedRealtime();
					PixelDetectTask task = new PixelDetectTask(processor, size, size, pixels, millis, config);
					// The task is recorded as pending and then posted, so detection runs on the
					// handler's thread rather than the GL thread.
					processor.pendingInit = task;
					processor.handler.post(task);
				}
			}
        }
    }

    // ===== face-deformation beauty pipeline =====
	public final void releaseEffects() {
		// Disposes each effect module that exists and nulls it, so drawWithEffects recreates it
		// the next time it is needed, then releases the saved GL state; modules that are already
		// null are skipped.
		if (warp != null) {
			warp.dispose();
			warp = null;
		}
		if (mask != null) {
			mask.dispose();
			mask = null;
		}
		if (makeup != null) {
			makeup.dispose();
			makeup = null;
		}
		if (softlight != null) {
			softlight.dispose();
			softlight = null;
		}
		glState.release();
	}

    /**
     * Queues a filter change; ignored when the requested filter is already pending or active.
     */
    public final synchronized void setEffect(String newFilterName, String filterParams) {
		// Name comparisons here are exact and case-sensitive, unlike the case-insensitive checks
		// in createProgram and drawBeautified. A queued filter with a different name is released
		// and replaced, so only the latest request stays pending, and the new filter is applied
		// through configListener at once.
		if (released) return;
		if (pendingEffect != null) {
			if (pendingEffect.filterName.equals(newFilterName)) {
                return;
            }
			pendingEffect.release();
			pendingEffect = null;
		} else if (primaryEffect.filterName.equals(newFilterName)) {
            return;
        }

		pendingEffect = new FilterState(context, settings, newFilterName, filterParams);
		pendingEffect.apply(configListener);
    }
}
