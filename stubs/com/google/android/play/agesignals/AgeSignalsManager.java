// Stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsManager.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager {
    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
