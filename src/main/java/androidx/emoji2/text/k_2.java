package androidx.emoji2.text;

import app.gl.StatusListener;
import app.gl.StickerDownloader;

/**
 * App code that the shrinker put in this library package: a runnable whose kind picks the action.
 * Kind 5: replays the progress steps a sticker download already reached to a listener that joined
 * late.
 */
public final class k_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public k_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5: {
                StickerDownloader downloader = (StickerDownloader) this.a;
                int[] steps = (int[]) this.b;
                StatusListener listener = (StatusListener) this.c;
                for (int step : steps) {
                    listener.onStatus(step, downloader.name);
                }
                return;
            }
            default:
                throw new IllegalStateException("k_2 kind " + this.kind);
        }
    }
}
