package app.bridge2;

import android.net.Uri;

/**
 * Passes a picked {@link Uri} to {@link MediaPicker#onPickResult} with the
 * request code selected by {@code kind}.
 */
public final class UriResultTask implements Runnable {

    /**
     * Kind 0 passes code 1002 (used for video picks) and other kinds pass 1000. MediaPickCallback
     * runs this on SharedPools.pool.
     */
    public final int kind;

    public final MediaPicker owner;

    public final Uri uri;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Uri it = this.uri;
                owner.onPickResult(it, 1002);
                return;
            }
            default: {
                Uri it = this.uri;
                owner.onPickResult(it, 1000);
                return;
            }
        }
    }

    public UriResultTask(MediaPicker picker, Uri uri, int n) {
        this.kind = n;
        this.owner = picker;
        this.uri = uri;
    }
}
