package app.bridge2;

import java.util.Iterator;
import java.util.LinkedList;

public final class TalkDetector {
	public boolean active;
	/** Levels averaged while talking (the page's end_frame); windowSize is the window while silent (start_frame). */
	public int speakingWindow;
	public int windowSize;
	public float threshold;
	/** Set with the other defaults in RtcCallSession (0.6); updateTalkState compares the window average only. */
	public float ratio;
	public boolean talking;
	public LinkedList energyHistory;

	public final void updateTalkState() {
		LinkedList<Float> window = energyHistory;
		float sum = 0.0f;
		Iterator<Float> iterator = window.iterator();
		while (iterator.hasNext()) {
			sum += iterator.next();
		}
		boolean windowAboveThreshold = sum / window.size() > threshold;
		if (!talking && windowAboveThreshold) {
			DebugLog.log.runScript("AndroidHandler.OnTalkDetected(true)", false);
		} else if (talking && !windowAboveThreshold) {
			DebugLog.log.runScript("AndroidHandler.OnTalkDetected(false)", false);
		}
		talking = windowAboveThreshold;
	}
}
