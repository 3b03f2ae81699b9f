/*
 * Vibrates the device once for durationMs when it has a vibrator, using the given amplitude on API
 * 26 and later.
 */
package app.listeners;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class VibrationUtils {

    public static void vibrate(Context context, int durationMs, int amplitude) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final int DEFAULT_AMPLITUDE = VibrationEffect.DEFAULT_AMPLITUDE;
                // createOneShot accepts 1 to 255 or the default constant, so 0 or 300 fall back to
                // the default amplitude.
                if (amplitude < 1 || amplitude > 255) amplitude = DEFAULT_AMPLITUDE;
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude));
            } else {
                vibrator.vibrate(durationMs);
            }
        }
    }
}
