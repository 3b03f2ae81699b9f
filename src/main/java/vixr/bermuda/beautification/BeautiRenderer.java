/*
 * Drives per-frame beautification of a GL texture by configuring one BeautiHelper and calling it.
 * setBeautiMode maps a mode number onto gamma, smoothing, lips and eye settings, and
 * setHyprfaceInfo supplies the face-tracking context and session. getBeautifiedTexture then copies
 * the texture into the helper and turns lips and eyes off for frames without a face session. It
 * also saves the texture's sampling parameters, runs the native pass, and restores them.
 */
package vixr.bermuda.beautification;

import android.opengl.GLES20;

import face.gesture.CameraSource;
import face.gesture.ListenerRegistration;

public class BeautiRenderer {
	public static final String	TAG = "[BMD] BeautiRenderer";

	/**
	 * Modes 1 and 2 are handled as literals; this mode applies guided smoothing without gamma
	 * correction.
	 */
	public static final int	 MODE_QUICK            = 3;

	protected ListenerRegistration mFaceDetectorRequest;
	
	private int 		  mInTexWidth = 0;
	private int 		  mInTexHeight = 0;
	private int           mInTexId = 0;

	private CameraSource mHyprfaceDetector = null;
	private long 	      mHyprfaceContext = 0;
	private long 	      mHyprfaceSession = 0;

	/**
	 * Any value other than 1, 2 or 3, including negative ones, behaves like 0 in setBeautiMode.
	 */
	private int           mBeautiMode = 0;		// 0 - No beautification
	/**
	 * These keep the requested lips and eyes state because getBeautifiedTexture overwrites the
	 * helper's flags with false when no face session exists. For example, with mode 2 set before
	 * setHyprfaceInfo, the helper flags are false for that frame, but they come back true once a
	 * session and context exist.
	 */
	boolean				  mStoredLipsColoring = false;
	boolean				  mStoredBiggerEyes = false;

	private final BeautiHelper mBeautiHelper = new BeautiHelper();

	/**
	 * The helper is preconfigured while mBeautiMode stays 0, so isBeautified reports false.
	 * getBeautifiedTexture does not consult the mode at all.
	 */
	public BeautiRenderer(){
		mBeautiHelper.gammaCorrection = true;
		mBeautiHelper.skinSmoothing = 1;	// Guided filter
		mBeautiHelper.lipsColoring=false;
		mBeautiHelper.biggerEyes=false;
		mFaceDetectorRequest = new ListenerRegistration(0, 0.0f, null);
	}

	/**
	 * The face context and session handles and the stored lips and eyes flags are kept, and only
	 * the input texture state and the listener link are dropped.
	 */
	private  void disposeGLResources() {
		mInTexId = 0;
		mInTexWidth = 0;
		mInTexHeight = 0;

		if (mHyprfaceDetector != null){
			mHyprfaceDetector.removeListener(mFaceDetectorRequest);
			mHyprfaceDetector = null;
		}
		mFaceDetectorRequest = null;
	}

	private void setBiggerEyes(final boolean biggerEyes) {
		mBeautiHelper.biggerEyes = biggerEyes;
		mStoredBiggerEyes = biggerEyes;
	}

	private void setGammaCorrection(final boolean isOn) {
		mBeautiHelper.gammaCorrection = isOn;
	}

	private void setLipsColoring(boolean lipsColoring) {
		mBeautiHelper.lipsColoring = lipsColoring;
		mStoredLipsColoring = lipsColoring;
	}

	private void setSkinSmoothing(final int type) {
		mBeautiHelper.skinSmoothing = type;
	}

	public void dispose() {
		disposeGLResources();

		BeautiHelper.dispose();
	}

	public int getBeautiMode() {
		return mBeautiMode;
	}

	/*
	 * Beautify the texture (texId) if applicable, with the internal state
	 * 1. Store the args and check the texture id
	 * 2. Beautify the texture
	 */
	public int getBeautifiedTexture(int inTexId, int inTexWidth, int inTexHeight) {

		// The input is recorded even when the id is rejected below.
		mInTexId = inTexId;
		mInTexWidth = inTexWidth;
		mInTexHeight = inTexHeight;

		// A non-positive id returns -1 before any helper update or GL call.
		if (inTexId <= 0)
			return -1;

		mBeautiHelper.width = inTexWidth;
		mBeautiHelper.height = inTexHeight;
		mBeautiHelper.inTexId = inTexId;
		// When neither feature was requested, the helper's face handles keep whatever earlier
		// frames left in them.
		if(mStoredLipsColoring || mStoredBiggerEyes){
			if(mHyprfaceSession != 0 && mHyprfaceContext != 0) {
				mBeautiHelper.hyprfaceContext = mHyprfaceContext;
				mBeautiHelper.hyprfaceSession = mHyprfaceSession;
				mBeautiHelper.lipsColoring = mStoredLipsColoring;
				mBeautiHelper.biggerEyes = mStoredBiggerEyes;
			}
			else{
				mBeautiHelper.hyprfaceContext = 0;
				mBeautiHelper.hyprfaceSession = 0;
				mBeautiHelper.lipsColoring = false;
				mBeautiHelper.biggerEyes = false;
			}
		}

		// Saving the current parameters means the linear/clamp settings used for the native pass
		// do not persist on the caller's texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inTexId);
		// Store old texture parameters
		float[] origTexParamMin    = new float[1];
		float[] origTexParamMag    = new float[1];
		int  [] origTexParamWrap_S = new int  [1];
		int  [] origTexParamWrap_T = new int  [1];
		GLES20.glGetTexParameterfv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, origTexParamMin   , 0);
		GLES20.glGetTexParameterfv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, origTexParamMag   , 0);
		GLES20.glGetTexParameteriv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S   , origTexParamWrap_S, 0);
		GLES20.glGetTexParameteriv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T   , origTexParamWrap_T, 0);
		// Set texture parameters for mid step
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S    , GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T    , GLES20.GL_CLAMP_TO_EDGE);

		// Do beautification
		int outTexId = BeautiHelper.beautify(mBeautiHelper);

		// Restore old texture parameters
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inTexId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, origTexParamMin   [0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, origTexParamMag   [0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S    , origTexParamWrap_S[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T    , origTexParamWrap_T[0]);

		// Without the native library this is inTexId itself.
		return outTexId;
	}

	public boolean isBeautified() {
		if (!BeautiHelper.sLoadedLibrary) return false;

		boolean isBeautified = (mBeautiMode > 0);

		return isBeautified;
	}

	/**
	 * Set beautification level
	 * Pass 0 to turn off manually
	 * */
	public void setBeautiMode(final int mode) {

		mBeautiMode = mode;

		if (mode == 1) {
			setGammaCorrection(true);
			setSkinSmoothing(BeautiHelper.SKIN_SMOOTHING_GUIDED);
			setLipsColoring(false);
			setBiggerEyes(false);
		} else if (mode == 2) {

			// Removing before adding keeps the registration from being added twice when mode 2 is
			// set repeatedly.
			if(mHyprfaceDetector != null) {
				// Register the face detector request again
				mHyprfaceDetector.removeListener(mFaceDetectorRequest);
				mHyprfaceDetector.addListener(mFaceDetectorRequest);
			}

			setGammaCorrection(true);
			setSkinSmoothing(BeautiHelper.SKIN_SMOOTHING_GUIDED);
			setLipsColoring(true);
			setBiggerEyes(true);
		} else if (mode == MODE_QUICK) {
			setGammaCorrection(false);
			setSkinSmoothing(BeautiHelper.SKIN_SMOOTHING_GUIDED);
			setLipsColoring(false);
			setBiggerEyes(false);
		} else {
			setGammaCorrection(false);
			setSkinSmoothing(BeautiHelper.SKIN_SMOOTHING_NONE);
			setLipsColoring(false);
			setBiggerEyes(false);
		}

	}

	/**
	 * These values go straight into the helper, take effect on the next frame, and are not reset
	 * by setBeautiMode.
	 */
	public void setFilterParameter(float sigmaS, float sigmaC, float guidedSmoothingPixels, float sharpness){
		mBeautiHelper.guidedSmoothingSigmaS = sigmaS;
		mBeautiHelper.guidedSmoothingSigmaC = sigmaC;
		mBeautiHelper.guidedSmoothingPixels = guidedSmoothingPixels;
		mBeautiHelper.smoothingSharpness = sharpness;
	}

	public void setHyprfaceInfo(CameraSource faceDetector){
		mHyprfaceDetector = faceDetector;
		// faceDetector must be non-null since its fields are read. A null contexts array gives a 0
		// context, which makes getBeautifiedTexture disable lips and eyes.
		mHyprfaceContext = CameraSource.contexts!=null?CameraSource.contexts[faceDetector.contextIndex].handle:0;
		mHyprfaceSession = faceDetector.session;
	}
}
