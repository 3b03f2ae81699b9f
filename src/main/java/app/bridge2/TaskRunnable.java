package app.bridge2;

import app.gl.StatusListener;
import app.gl.StickerDownloader;

/**
 * Runnable picked by kind. Kind 3 (StickerDownloader.publishProgress, on the
 * "[BMD] StickerResourceManager" lane) hands one progress value of a sticker download to every
 * listener registered so far, with the sticker's name.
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
                // Holds the listener-list lock like addListener, so a listener added meanwhile
                // gets either its replay or this value, in order.
                synchronized (downloader.listeners) {
                    for (Object listener : downloader.listeners) {
                        ((StatusListener) listener).onStatus(this.value, downloader.name);
                    }
                }
                return;
            }
        }
    }
}
