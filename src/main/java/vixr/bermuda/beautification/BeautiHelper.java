/*
 * Wraps the JNI beautification library, whose public fields carry the per-frame settings that
 * BeautiRenderer fills before each call. The static initializer loads the native library as soon
 * as the class is used, and the flag sLoadedLibrary gates every static entry point. If loading or
 * linking fails, beautify, initialize and dispose become no-ops rather than throwing.
 */
package vixr.bermuda.beautification;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

import app.listeners.MediaUtils;
import vixr.bermuda.MainActivity;

public class BeautiHelper {
	private static final String TAG = "[BMD] BeautiHelper";

	/**
	 * Values for skinSmoothing; BeautiRenderer's constructor writes the literal 1, which equals
	 * SKIN_SMOOTHING_GUIDED.
	 */
	public static final int SKIN_SMOOTHING_NONE        = 0;
	public static final int SKIN_SMOOTHING_GUIDED      = 1;
	public static final int SKIN_SMOOTHING_HIGH_PASS   = 2;

	public int width = 0;
	public int height = 0;
	public int inTexId = 0;
	public boolean gammaCorrection = false;

	public int skinSmoothing = SKIN_SMOOTHING_NONE;
	public float guidedSmoothingSigmaS = 0.01f;
	public float guidedSmoothingSigmaC = 0.1f;
	public float guidedSmoothingPixels = 3.0f;
	public float smoothingSharpness = 0.8f;
	public boolean lipsColoring = false;
	/**
	 * Java bytes are signed, so colour components above 127 appear here as negative numbers.
	 */
	public byte lipsRGB[] = {-105, 49, 46};
	public boolean biggerEyes = false;
	public float biggerEyesScaleFactor = 0.25f;

	/**
	 * Copied in by BeautiRenderer from its face session, and reset to 0 there when no session or
	 * context is available.
	 */
	public long hyprfaceContext = 0;
	public long hyprfaceSession = 0;

	/**
	 * Set by loadLibrary and cleared again by initialize if jniBeautiInit cannot be linked.
	 */
	public static boolean sLoadedLibrary = false; // Whether this.class has loaded the native lib

	static {
		// Runs at class load, so the first use of BeautiHelper already tries to load the library.
		loadLibrary();
	}

	/*
	 * Beautify the image in inTexId.
	 * Returns inTexId unchanged if the native library is not loaded.
	 */
	public static int beautify(BeautiHelper beautiHelper) {
		if (!sLoadedLibrary)
			return beautiHelper.inTexId;

		return jniBeautiBeautify(beautiHelper);
	}

	/*
	 * Dispose the beauti-related resources
	 */
	public static void dispose() {
		if (!sLoadedLibrary)
			return;

		jniBeautiDispose();
	}

	/*
	 * Initialize the beauti-related resources.
	 * The native library is marked as unavailable if the call cannot be linked.
	 */
	public static void initialize(MainActivity mainActivity) {
		if (!sLoadedLibrary)
			return;

		try {
			jniBeautiInit(mainActivity.getAssets());
		}
		catch(UnsatisfiedLinkError unsatisfiedLinkError) {
			sLoadedLibrary = false;
		}
	}

	public static void loadLibrary() {
		try {
			// A successful load is not repeated, while a failed one leaves the flag false so that
			// a later call tries again.
			if (!sLoadedLibrary) {
				System.loadLibrary("native-lib");
				sLoadedLibrary = true;
			}
		}
		catch(UnsatisfiedLinkError unsatisfiedLinkError) {
			sLoadedLibrary = false;
			MediaUtils.logException(unsatisfiedLinkError);
		}
	}

	//============================================= Native ===================================
	public native      String stringFromJNI();

	public native      static int     jniBeautiBeautify(BeautiHelper beautiHelper);
	public native      static void    jniBeautiDispose();
	public native      static void    jniBeautiInit(AssetManager assetManager);

	public native long jniHyprfaceCreateContext(AssetManager assetManager);
	public native	   long 		  jniHyprfaceCreateSession(long context, int width, int height, float scaleFactor, int rotate);
	public native	   void		      jniHyprfaceProcessPerFrame(long hyprfaceSession, ByteBuffer data);
	public native	   void	          jniHyprfaceClose(long hyprfaceContext,long session);
}
