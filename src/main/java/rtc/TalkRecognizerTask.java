package rtc;

import app.bridge2.TalkDetector;
import app.webrtc.RtcCallSession;

/**
 * Runs on the call executor: sets the session's talk detector from the page's
 * setTalkRecognizer(isTalking, threshold, startFrame, endFrame). The detector starts over with an
 * empty energy window, not talking.
 */
public final class TalkRecognizerTask implements Runnable {
    public final RtcCallSession session;
    public final boolean active;
    public final float threshold;
    public final int startFrame;
    public final int endFrame;

    public TalkRecognizerTask(RtcCallSession session, boolean active, float threshold, int startFrame, int endFrame) {
        this.session = session;
        this.active = active;
        this.threshold = threshold;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    @Override
    public final void run() {
        TalkDetector detector = this.session.settings;
        synchronized (detector) {
            detector.active = this.active;
            detector.threshold = this.threshold;
            // The energy window spans startFrame frames while silent and endFrame frames while talking.
            detector.windowSize = Math.max(this.startFrame, 1);
            detector.speakingWindow = Math.max(this.endFrame, 1);
            detector.talking = false;
            if (detector.energyHistory != null) {
                detector.energyHistory.clear();
            }
        }
    }
}
