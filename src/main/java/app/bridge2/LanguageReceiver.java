/*
 * Receives the ordered-broadcast result that lists supported speech languages. On a successful
 * result it stores the list in ActivityTracker.languages. In either case it wakes one thread
 * waiting on the ActivityTracker class monitor.
 */
package app.bridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class LanguageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Class<ActivityTracker> trackerClass = ActivityTracker.class;
        synchronized (trackerClass) {
            // -1 is Activity.RESULT_OK. Any other code leaves languages unchanged.
            if (this.getResultCode() == -1) {
                ActivityTracker.languages = this.getResultExtras(true).getCharSequenceArrayList("android.speech.extra.SUPPORTED_LANGUAGES");
                trackerClass.notify();
                return;
            }
            trackerClass.notify();
        }
    }
}
