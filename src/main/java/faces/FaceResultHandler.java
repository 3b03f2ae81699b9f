package faces;

import android.util.Log;

import face.gesture.GestureListener;

/**
 * The gesture listener that setVideoFaceDetect registers with a camera source: kind 4 for slot 0,
 * kind 5 for slot 1. What the page is told of a face found or lost is not in this program's code,
 * so the start and end are logged with the slot.
 */
public final class FaceResultHandler implements GestureListener {
    public final int kind;

    public FaceResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onStart() {
        Log.i("FaceResultHandler", "face detect start, slot " + (this.kind - 4));
    }

    @Override
    public void onStop() {
        Log.i("FaceResultHandler", "face detect stop, slot " + (this.kind - 4));
    }
}
