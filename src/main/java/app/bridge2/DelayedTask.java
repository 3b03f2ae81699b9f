package app.bridge2;

import java.util.TimerTask;

import app.tasks.AppTask;

import vixr.bermuda.MyApplication;

/**
 * kind fixes the type of target: ActivityTracker for 0, CloudSpeechRecognizer for 1, and anything
 * else is passed through to AppTask.
 */
public final class DelayedTask extends TimerTask {
    public final int kind;
    public final Object target;

    /**
     * <p>Kind 0 restarts the {@code ActivityTracker}'s recognition if it is ready,
     * kind 1 hands the {@code CloudSpeechRecognizer}'s current token to its callback,
     * any other kind posts a task to the main thread.</p>
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                synchronized (((ActivityTracker) this.target).lock) {
                    ActivityTracker tracker = (ActivityTracker) this.target;
                    // The tracker lock is held across cancel and restart, so RecognizerStopTask,
                    // which takes the same lock, cannot run in between.
                    if (tracker.ready) {
                        tracker.lock.cancel();
                        ActivityTracker restartTarget = (ActivityTracker) this.target;
                        restartTarget.restart(restartTarget.language, false);
                    }
                }
                return;
            }
            case 1: {
                CloudSpeechRecognizer recognizer = (CloudSpeechRecognizer) this.target;
                // Runs timeoutMs after startRecognition; stopRecognition cancels the timer before
                // this fires.
                recognizer.retryCallback.onSpeechRecognized(recognizer.token, true);
                return;
            }
            default: {
                MyApplication.runOnMainThread(new AppTask(this, 22));
                return;
            }
        }
    }

    public DelayedTask(Object object, int n) {
        this.kind = n;
        this.target = object;
    }
}
