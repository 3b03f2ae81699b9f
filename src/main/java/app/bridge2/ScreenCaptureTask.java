/*
 * Runnable with two unrelated jobs that share three int fields whose meaning depends on mode. Mode
 * 0 draws the activity's root view into a bitmap and passes it, with those ints, to a
 * ScreenCaptureEncodeTask on the shared pool. On failure it clears loadingFlag and sends a null
 * capture script. Any other mode updates the capture width, height and framerate of the
 * RtcCallSession camera.
 */
package app.bridge2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.SharedPools;
import app.webrtc.CallCamera;
import app.webrtc.RtcCallSession;
import vixr.bermuda.MainActivity;

public final class ScreenCaptureTask implements Runnable {
	public final int mode;
	public final Object target;
	public final int offsetX;
	public final int offsetY;
	public final int rotation;

	public ScreenCaptureTask(Object target, int offsetX, int offsetY, int rotation, int mode) {
		this.mode = mode;
		this.target = target;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.rotation = rotation;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0:
				MainActivity activity = (MainActivity) this.target;
				// In this mode offsetX, offsetY and rotation carry width, height and yTop for the
				// encode task.
				int width = this.offsetX;
				int height = this.offsetY;
				int yTop = this.rotation;
				AtomicBoolean loadingFlag = activity.loadingFlag;
				try {
					View rootView = activity.getWindow().getDecorView().getRootView();
					Bitmap bitmap;
					if (rootView != null) {
						try {
							// createBitmap throws for a zero width or height, as before layout,
							// which lands in the null branch.
							bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
							rootView.draw(new Canvas(bitmap));
						} catch (Throwable drawError) {
							bitmap = null;
						}
					} else {
						bitmap = null;
					}
					// loadingFlag is cleared only on failure; on success it is left as is.
					if (bitmap == null) {
						loadingFlag.set(false);
						DebugLog.log.runScript("AndroidHandler.OnCapturedScreen(null)", false);
					} else {
						SharedPools.pool.submit(new ScreenCaptureEncodeTask(activity, width, height, bitmap, yTop), null);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					loadingFlag.set(false);
					DebugLog.log.runScript("AndroidHandler.OnCapturedScreen(null)", false);
				}
				return;
			default:
				RtcCallSession rtcCallSession = (RtcCallSession) this.target;
				// A closed session is ignored.
				if (!rtcCallSession.closed) {
					CallCamera cameraCapturer2 = rtcCallSession.videoCapturer;
					int captureWidth = cameraCapturer2.captureWidth;
					// In this mode offsetX, offsetY and rotation carry width, height and
					// framerate.
					int newWidth = this.offsetX;
					int newHeight = this.offsetY;
					int newFramerate = this.rotation;
					// only reconfigure the capturer when the format actually changes
					if (captureWidth != newWidth || cameraCapturer2.captureHeight != newHeight || cameraCapturer2.captureFramerate != newFramerate) {
						cameraCapturer2.captureWidth = newWidth;
						cameraCapturer2.captureHeight = newHeight;
						cameraCapturer2.captureFramerate = newFramerate;
						cameraCapturer2.updateCaptureFormat();
					}
				}
				return;
		}
	}
}
