package app.bridge2;

import app.listeners.ValueListener;

/**
 * Answer of the READ_FILE permission request that comes before a pick on API 28 and lower
 * (MediaPicker.startPick, openPhotoPicker): granted opens the picker for mimeType (multiple
 * items when multi), refused or unknown answers the page as an empty pick does.
 */
public final class LaunchPickerAction implements ValueListener {

    public final MediaPicker picker;
    public final String mimeType;
    public final boolean multi;

    public LaunchPickerAction(MediaPicker picker, String mimeType, boolean multi) {
        this.picker = picker;
        this.mimeType = mimeType;
        this.multi = multi;
    }

    @Override
    public final void onStart() {
        onValue(Boolean.FALSE);
    }

    @Override
    public final void onValue(Object value) {
        if (Boolean.TRUE.equals(value)) {
            this.picker.launchPicker(this.mimeType, this.multi);
            return;
        }
        this.picker.notifyImageUpdated(null);
        MediaPicker.logChosenFile(null);
    }
}
