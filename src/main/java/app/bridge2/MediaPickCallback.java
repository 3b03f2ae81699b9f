/*
 * Receives media picker results and passes any non-empty result to SharedPools.pool, where
 * MediaPicker processes it off the result thread. A null or empty result instead calls
 * notifyImageUpdated(null) and logs that no file was chosen. Kind 0 expects a single Uri, and any
 * other kind expects a List.
 */
package app.bridge2;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.listeners.SharedPools;

import java.util.Objects;

import java.util.List;

public final class MediaPickCallback implements ActivityResultCallback {

    public final int kind;
    public final MediaPicker owner;

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0: {
                Uri it = (Uri) result;
                Objects.toString(it);
                MediaPicker picker = this.owner;
                String mimeType = picker.mimeType;
                if (it == null) {
                    picker.notifyImageUpdated(null);
                    MediaPicker.logChosenFile(null);
                } else if (mimeType.contains("video")) {
                    SharedPools.pool.submit(new UriResultTask(picker, it, 0), null);
                } else {
                    SharedPools.pool.submit(new UriResultTask(picker, it, 1), null);
                }
                return;
            }
            default: {
                List list = (List) result;
                Objects.toString(list);
                MediaPicker picker = this.owner;
                if (list != null && !list.isEmpty()) {
                    // All picked items in the list are handled together by one task.
                    SharedPools.pool.submit(new androidx.activity.TargetArgumentTask(12, picker, list), null);
                } else {
                    picker.notifyImageUpdated(null);
                    MediaPicker.logChosenFile(null);
                }
                return;
            }
        }
    }

    public MediaPickCallback(MediaPicker picker, int kind) {
        this.kind = kind; // store selector (0: Uri result, else: list result)
        this.owner = picker; // carry MediaPicker reference
    }
}
