package app.bridge2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.listeners.MediaUtils;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

/**
 * View work of the incoming-call screen, by kind: 0 switches the activity to view state 1 (after
 * an animated reset), 1 shows the placeholder photo (no photo URL), 2 loads the caller's photo
 * from its URL off the main thread and shows it round; a photo that can't be had shows the
 * placeholder.
 */
public final class CallViewTask implements Runnable {
    public final CallFragment fragment;
    public final int kind;

    public CallViewTask(CallFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final CallFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                fragment.activity.switchViewState(1);
                return;
            case 1: {
                ImageView image = fragment.profileImage;
                if (image != null) {
                    image.setImageResource(R.drawable.profile_placeholder);
                }
                return;
            }
            default: {
                final String url = fragment.avatarUrl;
                Drawable drawable = null;
                if (url != null) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        Bitmap bitmap;
                        try (InputStream in = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        if (bitmap != null) {
                            drawable = fragment.toRoundedDrawable(bitmap);
                        }
                    } catch (Throwable th) {
                        MediaUtils.logException(th);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                if (drawable == null) {
                    MyApplication.runOnMainThread(new CallViewTask(fragment, 1));
                    return;
                }
                final Drawable photo = drawable;
                MyApplication.runOnMainThread(() -> {
                    // A call that ended or changed while loading keeps its own photo.
                    ImageView image = fragment.profileImage;
                    if (image != null && url.equals(fragment.avatarUrl)) {
                        image.setImageDrawable(photo);
                    }
                });
                return;
            }
        }
    }
}
