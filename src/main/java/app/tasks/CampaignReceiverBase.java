/*
 * Base for broadcast receivers that caches, once per process, whether the campaign tracking
 * receiver is enabled. The first call asks zzff.zzi, with that receiver's class name and a default
 * of true, and later calls reuse the stored answer.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.gtm.zzff;

public abstract class CampaignReceiverBase extends BroadcastReceiver {

    static Boolean cachedEnabled;

    public static boolean isCampaignReceiverEnabled(Context context) {
        Preconditions.checkNotNull(context);
        Boolean campaignReceiverEnabled = cachedEnabled;
        if (campaignReceiverEnabled != null)
            return campaignReceiverEnabled;

        boolean isEnabled = zzff.zzi(context, "com.google.android.gms.analytics.CampaignTrackingReceiver", true);
        cachedEnabled = isEnabled;
        return isEnabled;
    }
}
