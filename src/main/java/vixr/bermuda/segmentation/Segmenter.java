/*
 * Loads the OpenCV and segmenter native libraries once, when the class loads, and declares JNI
 * entry points into a native segmentation engine. Callers go through isSupported, which reports an
 * unsupported or failed-init state to the script bridge, and getImage. getImage runs native image
 * calls one at a time on a shared lock and returns the passed yuv value when segmentation is
 * unavailable.
 */
package vixr.bermuda.segmentation;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bridge2.DebugLog;
import app.listeners.MediaUtils;

public class Segmenter {

  /**
   * Set true only after both libraries load; read by isSupported.
   */
  public static boolean libraryLoaded = false;
  public static boolean initFailed = false;
  public static boolean performanceTested = false;
  public static boolean modeChanged = false;
  
  /**
   * Used only as a monitor in getImage; its boolean value is never read or changed here.
   */
  public static AtomicBoolean nativeLock = new AtomicBoolean(false);
  
  static {
    // opencv_java4 loads before segmenter; if either throws, libraryLoaded stays false and every
    // isSupported call returns false.
    try{
      if (!libraryLoaded){
      System.loadLibrary("opencv_java4");
      System.loadLibrary("segmenter");
      libraryLoaded = true;
      }
    } catch (UnsatisfiedLinkError e){
      libraryLoaded = false;
      e.toString();
      MediaUtils.logException(e);
    }

  }

  /**
   * The library check comes first, so a missing library reports only the unsupported event, even
   * if initFailed is set.
   */
  public static boolean isSupported(){
    if (!libraryLoaded){
      DebugLog.log.runScript("AndroidHandler.OnVirtualBackgroundUnsupported()", true);
      return false;
    } else if (initFailed){
      DebugLog.log.runScript("AndroidHandler.OnVirtualBackgroundInitializeFailed()", true);
      return false;
    }

    return true;
    }

  //JNI native methods
  public static native void jniSegmenterInit(AssetManager assetManager);
  public static native void jniSegmenterDispose(int id);
  public static native int jniSegmenterGetImage(int id, int width, int height, int quality);
  public static native void jniSegmenterSetMaskBlur(float value);
  public static native void jniSegmenterSetBackBlur(float value);
  public static native void jniSegmenterSetMode(int id, int mode);
  public static native void jniSegmenterSetQuality(int id, int value);
  public static native void jniSegmenterUploadMask(int id, ByteBuffer buffer, int width, int height);
  public static native void jniSegmenterSetBackgroundImage(int id, long a);
  public static native void jniSegmenterChangeFacing(boolean front);
  public static native int jniSegmenterTestPerformance(long buffer, ByteBuffer outbuff, int w, int h, int cams, int step);

  // Falls back to the given image when segmentation is unavailable or the native call fails
  public static int getImage(int r, int yuv, int w, int h, int q){
    if (!isSupported()){
      return yuv;
    }

    int r2;
    if (!isSupported()){
      r2 = yuv;
    } else {
      synchronized (nativeLock) {
        r2 = jniSegmenterGetImage(r, w, h, q);
      }
    }

    // Native -1 means failure: getImage(r, 7, w, h, q) then returns 7.
    if (r2 == -1){
      return yuv;
    } else {
      return r2;
    }
  }



}
