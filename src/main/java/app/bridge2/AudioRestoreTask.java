/*
 * A Runnable that moves a VolumeObserver into or out of a monitored audio mode, or rechecks its
 * volume, depending on action. Action 0 undoes monitoring, action 1 calls checkVolume, and any
 * other action turns monitoring on. Both switching paths hold the observer's monitor and test
 * muted first, so repeating one does nothing, and two of these runs on the same observer don't
 * interleave.
 */
package app.bridge2;

import android.content.ContentResolver;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

public final class AudioRestoreTask implements Runnable {

    public final int action;
    public final VolumeObserver audioController;

    public AudioRestoreTask(VolumeObserver observer, int action) {
        this.action = action;
        this.audioController = observer;
    }

    private void restoreAudio() {
        VolumeObserver observer = this.audioController;
        synchronized (observer) {
            // This path runs only while monitoring is on. Unregistering and stopping the headset
            // receiver sit in a separate try from the mode restore, so a failure in one still lets
            // the other run, and muted is cleared either way.
            if (observer.muted) {
                try {
                    ContentResolver resolver = observer.activity.getContentResolver();
                    resolver.unregisterContentObserver(observer);
                    observer.headsetReceiver.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    observer.audioManager.setMode(AudioManager.MODE_NORMAL);
                    observer.activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                observer.muted = false;
            }
        }
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                restoreAudio();
                return;
            }
            case 1: {
                VolumeObserver observer = this.audioController;
                observer.checkVolume();
                return;
            }
        }

        VolumeObserver observer = this.audioController;
        synchronized (observer) {
            if (!observer.muted) {
                try {
                    // Mode 3 is AudioManager.MODE_IN_COMMUNICATION.
                    observer.audioManager.setMode(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cached volume values are reset to -1 before the observer is registered, so
                // no values from an earlier session remain.
                observer.volumeStream = -1;
                observer.volumeIndex = -1;
                observer.muteState = -1;

                try {
                    observer.headsetReceiver.start();
                    ContentResolver resolver = observer.activity.getContentResolver();

                    Uri contentUri = Settings.System.CONTENT_URI;
                    // Passing true for descendants means changes under any system-settings URI
                    // reach the observer.
                    resolver.registerContentObserver(contentUri, true, observer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // muted is set even if registration threw, so a later action 0 still attempts
                // cleanup.
                observer.muted = true;
            }
        }
    }
}
