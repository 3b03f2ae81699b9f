/*
 * Runs one of several startup jobs, chosen by the integer given at construction, so a single
 * Runnable class can be queued for many kinds of work. Kind 0 loads the beautification native
 * library and swallows any failure. Kind 1 reads object-detector tuning values from the
 * remote-config cache, swaps a fresh ObjectDetector into the main activity and its renderer, then
 * posts follow-up work to the main looper. Kinds 2 through 8 each make a single static call into
 * EGL, beautification or device-gating helpers, and any other value rechecks the device gate
 * switch.
 */
package app.bridge2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import app.tasks2.TaskRunnable;

import java.util.regex.Pattern;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;
import app.webrtc.BeautyRenderer;
import detector.ObjectDetector;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.beautification.BeautiHelper;
import vixr.bermuda.beautification.BertyAtlas;
import vixr.bermuda.beautification.BertyBridge;
import vixr.bermuda.beautification.BertyDeviceGate;

public final class InitTask implements Runnable {
	public final int taskId;

	public InitTask(int taskId) {
		this.taskId = taskId;
	}

	@Override
	public void run() {
		switch (taskId) {
			case 0: {
				Context ctx = MyApplication.appContext;
				try {
					BeautiHelper.loadLibrary();
				} catch (Throwable th) {
					// loading failures are ignored
				}
				return;
			}
			case 1: {
				Pattern pattern = RemoteConfigCache.valuePattern;
				RemoteConfigCache config = RemoteConfigHolder.config;
				// The current static value is the fallback, so a missing key leaves the threshold
				// unchanged; the long result is narrowed to int.
				ObjectDetector.slowThresholdMs = (int) config.getLong("object_detector_latency_threshold_to_model_downgrade", ObjectDetector.slowThresholdMs);
				Integer persisted = (Integer) config.sources.get("object_detector_latency_threshold_to_model_downgrade");
				// The sources-map entry for the same key is copied as an int, with 0 when the map
				// has no entry for it.
				ObjectDetector.selectionSource = persisted != null ? persisted : 0;
				ObjectDetector.minSamples = (int) config.getLong("object_detector_detecting_count_threshold_to_store_average_latency", ObjectDetector.minSamples);
				try {
					MainActivity activity = MyApplication.mainActivity;
					ObjectDetector oldDetector = activity.analyticsSession;
					if (oldDetector != null) {
						oldDetector.release();
					}
					ObjectDetector newDetector = new ObjectDetector();
					activity.analyticsSession = newDetector;
					BeautyRenderer renderer = activity.localPlayer;
					// The renderer's field is written under the renderer's own monitor, so code
					// that reads it under the same lock sees either the old detector or the new
					// one.
					synchronized (renderer) {
						renderer.processorState = newDetector;
					}
					Handler decorHandler = new Handler(Looper.getMainLooper());
					decorHandler.post(new TaskRunnable(20, activity, decorHandler, false));
					return;
				} catch (Exception e) {
					// Any exception in the swap, including a null activity or renderer, is printed
					// and reported to the page script as a failure instead of propagating. The
					// tuning values read above stay applied.
					e.printStackTrace();
					DebugLog.log.runScript("AndroidHandler.OnSetObjectDetector(\"fail\")", true);
					return;
				}
			}
			case 2:
				EglBase10Impl.EglConnection.a();
				return;
			case 3:
				EglBase14Impl.EglConnection.b();
				return;
			case 4: {
				int loggingRunnable = AlarmManagerSchedulerBroadcastReceiver.a;
				return;
			}
			case 5:
				BertyAtlas.get();
				return;
			case 6:
				BertyBridge.requestGpuTask();
				return;
			case 7:
				BertyBridge.startGpuRequest();
				return;
			case 8:
				BertyDeviceGate.judgeDevice();
				return;
			// Any task id outside 0 to 8, negative ids included, lands here.
			default:
				BertyDeviceGate.recheckSwitch();
		}
	}
}
