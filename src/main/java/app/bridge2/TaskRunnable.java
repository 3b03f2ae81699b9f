package app.bridge2;

import app.gl.StatusListener;
import app.gl.StickerDownloader;

import java.util.ArrayList;

/**
 * Runs one action chosen by kind on the worker pool. Kind 3: a sticker download reports
 * progress (0, 30, 60, 90, 100, or -1 on failure) to every listener registered so far.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public TaskRunnable(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                StickerDownloader downloader = (StickerDownloader) this.target;
                // The list is copied under its lock, so a listener added meanwhile is either in
                // the copy or gets this step from addListener's replay, not both.
                ArrayList listeners;
                synchronized (downloader.listeners) {
                    listeners = new ArrayList(downloader.listeners);
                }
                for (Object listener : listeners) {
                    ((StatusListener) listener).onStatus(this.value, downloader.name);
                }
                return;
            }
            default:
                throw new IllegalStateException("TaskRunnable kind " + this.kind);
        }
    }
}
