package app.bridge2;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.listeners.ValueListener;

/**
 * Permission answers of the media picker, by kind. Only kind 2 is created (MediaPicker.startPick
 * with "camera"): once CAMERA is granted the camera app is started to take a picture into the
 * picker's temp file, whose result pickLauncher hands on (TypedHolder 7 reads the temp file);
 * refused, the page hears an empty pick.
 */
public final class ConfigSource implements ValueListener {

    public final int kind;
    public final MediaPicker picker;

    public ConfigSource(MediaPicker picker, int kind) {
        this.kind = kind;
        this.picker = picker;
    }

    @Override
    public final void onStart() {
        onValue(Boolean.FALSE);
    }

    @Override
    public final void onValue(Object value) {
        MediaPicker picker = this.picker;
        if (Boolean.TRUE.equals(value)) {
            try {
                picker.ensureTempFile();
                if (picker.tempFile != null) {
                    // The same authority TypedHolder 7 uses to read the picture back.
                    Uri output = FileProvider.getUriForFile(picker.activity, "vixr.bermuda.provider", picker.tempFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    picker.pickLauncher.launch(intent);
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        picker.notifyImageUpdated(null);
        MediaPicker.logChosenFile(null);
    }
}
