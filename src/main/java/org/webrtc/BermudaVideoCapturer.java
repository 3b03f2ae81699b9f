/*
 * Wraps a WebRTC capturer for the front-facing camera and the vertical view angle of the device's
 * back camera, which is read once in the constructor through the legacy Camera API. Callers get
 * the angle and the capturer through getters, and the start and stop calls are synchronized on the
 * instance and guarded by the started flag.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

import vixr.bermuda.MainActivity;

public class BermudaVideoCapturer
{
    private static final String TAG = "[BMD] VideoCapturer";

    protected MainActivity mMainActivity;
    protected Context mContext;

    protected Camera2Enumerator mCamera2Enumerator;

    protected VideoCapturerAndroid mVideoCapturer;
    protected float mVerticalViewAngle = 30.0f;
    protected boolean mStartedCapture = false;

    public BermudaVideoCapturer(MainActivity activity, Context context)
    {
        mMainActivity = activity;
        mContext = context;

        // The angle is read before the capturer is created, by briefly opening a back-facing
        // camera.
        mVerticalViewAngle = checkVerticalViewAngle();

        mCamera2Enumerator = new Camera2Enumerator(context);
        mVideoCapturer = VideoCapturerAndroid.create(CameraEnumerationAndroid.getNameOfFrontFacingDevice(), null);
    }

    protected float checkVerticalViewAngle() {

        // This default is kept when no back-facing camera exists or none opens.
        float result = 30.0f;

        // 카메라 검색해서 카메라 수직 화각 정보 얻음
        final int numberOfCameras           = Camera.getNumberOfCameras();          // Number of cameras on the device

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Only the first back-facing camera that opens is measured.
        for(int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);

            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                Camera cam = Camera.open(i);
                if(cam != null)
                {
                    Camera.Parameters parameters = cam.getParameters();
                    result = parameters.getVerticalViewAngle();
                    // The camera is released before leaving the loop so it is not left held after
                    // its parameters are read.
                    cam.release();
                    break;
                }
            }
        }

        return result;
    }

    public float getVerticalViewAngle()
    {
        return mVerticalViewAngle;
    }

    public VideoCapturerAndroid getVideoCapturerAndroid()
    {
        return mVideoCapturer;
    }


    public synchronized void startCapture()
    {
        if(mStartedCapture)
        {
            return;
        }
        //TODO 캡처 시작해서 라이브 하도록...
    }

    public synchronized void stopCapture()
    {
        if(mStartedCapture)
        {
            try
            {
                // Any failure while stopping is printed and swallowed, so callers never see it.
                mVideoCapturer.stopCapture();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
