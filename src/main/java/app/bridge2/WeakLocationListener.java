/*
 * Forwards location callbacks to a LocationHelper held through a WeakReference, so the listener
 * does not keep the helper reachable. Location updates are submitted to a shared pool rather than
 * handled in the callback. A disabled provider removes this listener from the helper and reports
 * that no location is available.
 */
package app.bridge2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import app.listeners.SharedPools;

public final class WeakLocationListener implements LocationListener {
    public boolean active = false;
    public String provider = null;
    public final String name;
    public final WeakReference ownerRef;

    public WeakLocationListener(LocationHelper locationHelper, String name) {
        this.ownerRef = new WeakReference(locationHelper);
        this.name = name;
    }

    @Override
    public final void onLocationChanged(Location location) {
        SharedPools.pool.submit(new androidx.activity.TargetArgumentTask(17, this, location), null);
    }

    @Override
    public final void onProviderDisabled(String providerName) {
        // Once the helper has been collected, the event is ignored.
        LocationHelper locationHelper = (LocationHelper) this.ownerRef.get();
        if (locationHelper == null) {
            return;
        }
        synchronized (locationHelper) {
            locationHelper.removeListener(this);
            locationHelper.notifyNoLocation();
        }
    }

    @Override
    public final void onProviderEnabled(String providerName) {
    }

    @Override
    public final void onStatusChanged(String providerName, int status, Bundle extras) {
    }
}
