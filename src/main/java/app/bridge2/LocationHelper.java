/*
 * Reports the device's coarse location to the web page as JSON (country code and admin area)
 * through AndroidHandler.locationChanged, using three one-shot listeners for gps, network and
 * passive. refreshLocation resets all listeners and sends any cached last-known fix. It then
 * requests fresh single updates. handleUpdate takes each arriving update and applies the priority
 * gps, then network, then passive. Null is reported only when no request is pending and no JSON
 * exists. Each listener's active flag tracks its registration, and its provider field carries its
 * JSON.
 */
package app.bridge2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.listeners.MediaUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class LocationHelper {
    public final MainActivity activity;
    public final WeakLocationListener gpsListener;
    /**
     * Holds the JSON from the last-known fix found by refreshLocation, or null. A non-null value
     * stops notifyNoLocation from reporting null.
     */
    public String lastLocationJson;
    public final WeakLocationListener networkListener;
    public final LocationManager locationManager;
    public final WeakLocationListener passiveListener;

    public LocationHelper(MainActivity owner) {
        this.activity = owner;
        this.lastLocationJson = null;
        this.gpsListener = new WeakLocationListener(this, "gps");
        this.networkListener = new WeakLocationListener(this, "network");
        this.passiveListener = new WeakLocationListener(this, "passive");
        // "location" is Context.LOCATION_SERVICE.
        this.locationManager = (LocationManager) owner.getApplicationContext().getSystemService("location");
    }

    /**
     * Handles a listener whose update has arrived. The listener is unregistered first, then its
     * provider field is read as escaped JSON, with null meaning no usable address.
     */
    public static void handleUpdate(LocationHelper locationHelper, WeakLocationListener weakLocationListener) {
        WeakLocationListener gps = locationHelper.gpsListener;
        WeakLocationListener network = locationHelper.networkListener;
        WeakLocationListener passive = locationHelper.passiveListener;
        locationHelper.removeListener(weakLocationListener);
        String json = weakLocationListener.provider;
        // With no JSON, null is reported only if no other listener is pending and nothing is
        // stored.
        if (json == null) {
            locationHelper.notifyNoLocation();
            return;
        }
        json = MainActivity.escapeJs(json);
        String name = weakLocationListener.name;
        // A gps result cancels the other two listeners and is reported in every case. A network
        // result cancels passive and is reported only while gps has no JSON. A passive result is
        // reported only when gps and network are both inactive and both lack JSON.
        switch (name) {
            case "passive":
                if (!gps.active && !network.active && gps.provider == null && network.provider == null) {
                    DebugLog.log.runScript("AndroidHandler.locationChanged('" + json + "')", false);
                }
                break;
            case "gps":
                locationHelper.removeListener(network);
                locationHelper.removeListener(passive);
                network.active = false;
                passive.active = false;
                DebugLog.log.runScript("AndroidHandler.locationChanged('" + json + "')", false);
                return;
            case "network":
                locationHelper.removeListener(passive);
                passive.active = false;
                if (gps.provider == null) {
                    DebugLog.log.runScript("AndroidHandler.locationChanged('" + json + "')", false);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reverse-geocodes with an English locale and keeps only the first address. cityName is filled
     * from getAdminArea, which is the state or province level. No address, or any exception,
     * yields null.
     */
    public static String toLocationJson(Location location) {
        try {
            Context context = MyApplication.getAppContext();
            List<Address> addresses = new Geocoder(context, Locale.ENGLISH)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String countryCode = address.getCountryCode();
                String adminArea = address.getAdminArea();
                MediaUtils.logStringMessage("countryCode", countryCode);
                JSONObject json = new JSONObject();
                json.put("countryCode", countryCode);
                json.put("cityName", adminArea);
                return json.toString();
            }
        } catch (Exception exception) {
        }
        return null;
    }

    public final void notifyNoLocation() {
        // Any active request, stored listener JSON or cached result means an answer is still
        // coming or was already sent, so null is withheld.
        if (this.gpsListener.active || this.networkListener.active || this.passiveListener.active || this.gpsListener.provider != null || this.networkListener.provider != null || this.passiveListener.provider != null || this.lastLocationJson != null) {
            return;
        }
        String string = "AndroidHandler.locationChanged(null)";
        boolean bl = false;
        DebugLog.log.runScript(string, bl);
    }

    /**
     * The provider must be enabled and ACCESS_COARSE_LOCATION granted, where 0 is
     * PERMISSION_GRANTED. Any throwable counts as unusable.
     */
    public final boolean isProviderUsable(String string) {
        boolean bl;
        try {
            bl = this.locationManager.isProviderEnabled(string) && androidx.core.content.ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION") == 0;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            bl = false;
        }
        return bl;
    }

    /**
     * Registers a one-shot update delivered on the main looper. active is set only if the request
     * did not throw, so a SecurityException leaves it false.
     */
    public final boolean requestSingleUpdate(WeakLocationListener weakLocationListener) {
        boolean bl;
        try {
            this.locationManager.requestSingleUpdate(weakLocationListener.name, weakLocationListener, Looper.getMainLooper());
            weakLocationListener.active = true;
            bl = true;
        }
        catch (Throwable throwable) {
            bl = false;
        }
        return bl;
    }

    public final synchronized void refreshLocation() {
        WeakLocationListener gps = this.gpsListener;
        // All three listeners are unregistered and their JSON cleared before the new round, so a
        // stale result from the previous round cannot win.
        this.removeListener(gps);
        WeakLocationListener network = this.networkListener;
        this.removeListener(network);
        WeakLocationListener passive = this.passiveListener;
        this.removeListener(passive);
        gps.active = false;
        String passiveJson = null;
        gps.provider = null;
        network.active = false;
        network.provider = null;
        passive.active = false;
        passive.provider = null;
        boolean gpsUsable = this.isProviderUsable("gps");
        boolean networkUsable = this.isProviderUsable("network");
        boolean passiveUsable = this.isProviderUsable("passive");
        String found;
        // Last-known fixes are tried in the order gps, network, passive, stopping at the first one
        // that geocodes to JSON.
        if (gpsUsable) {
            try {
                Location lastKnownLocation = this.locationManager.getLastKnownLocation("gps");
                if (lastKnownLocation != null) {
                    found = toLocationJson(lastKnownLocation);
                } else {
                    found = null;
                }
            } catch (Exception exception) {
                found = null;
            }
        } else {
            found = null;
        }
        String gpsJson = found;
        String networkJson;
        if (found == null && networkUsable) {
            try {
                Location lastKnownLocation = this.locationManager.getLastKnownLocation("network");
                if (lastKnownLocation != null) {
                    found = toLocationJson(lastKnownLocation);
                } else {
                    found = null;
                }
            } catch (Exception exception) {
                found = null;
            }
            networkJson = found;
        } else {
            networkJson = null;
        }
        if (found == null && passiveUsable) {
            try {
                Location lastKnownLocation = this.locationManager.getLastKnownLocation("passive");
                if (lastKnownLocation != null) {
                    passiveJson = toLocationJson(lastKnownLocation);
                }
            } catch (Exception exception) {
            }
            found = passiveJson;
        }
        if (found != null) {
            // The cached result is reported right away, and fresh single updates are still
            // requested below.
            DebugLog.log.runScript("AndroidHandler.locationChanged('" + MainActivity.escapeJs(found) + "')", false);
        }
        this.lastLocationJson = found;
        // Network is requested unless gps both had cached JSON and is now active. Passive is
        // requested unless a cached gps or network result exists and one of them is active. Each
        // flag falls back to the previous one, so requestedPassive holds the outcome of the last
        // request attempted. For example, if gps has cached JSON and its request succeeds, the
        // other two are skipped and the result is true.
        boolean requested = gpsUsable ? this.requestSingleUpdate(this.gpsListener) : false;
        boolean requestedNetwork = networkUsable && (gpsJson == null || !this.gpsListener.active)
                ? this.requestSingleUpdate(this.networkListener) : requested;
        boolean requestedPassive = passiveUsable && (gpsJson == null && networkJson == null || !this.gpsListener.active && !this.networkListener.active)
                ? this.requestSingleUpdate(this.passiveListener) : requestedNetwork;
        if (found == null && !requestedPassive) {
            DebugLog.log.runScript("AndroidHandler.locationChanged(null)", false);
        }
    }

    /**
     * active decides whether removeUpdates is called. If removal throws, active stays true.
     */
    public final void removeListener(WeakLocationListener weakLocationListener) {
        if (weakLocationListener.active) {
            try {
                this.locationManager.removeUpdates(weakLocationListener);
                weakLocationListener.active = false;
            }
            catch (Throwable throwable) {
            }
        }
    }
}
