/*
 * Receives detections, milliseconds elapsed since the request started, and an optional bitmap.
 */
package detector;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface DetectionListener {
    void onDetected(int id, ArrayList<Detection> results, int elapsed, Bitmap bitmap);
}
