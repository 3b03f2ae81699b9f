/*
 * Chooses the call audio route for its VolumeObserver from the wired-headset and Bluetooth A2DP
 * state. start registers for the becoming-noisy and headset-plug broadcasts, reads the current
 * state, starts a 2-second Bluetooth poller when SCO is available off call, and picks a route.
 * onReceive updates the wired flag on each broadcast and calls updateRoute. updateRoute switches
 * the speaker or SCO on the AudioManager and hands the matching stream to the owner's bindStream.
 * stop undoes the registration, SCO and polling.
 */
package app.bridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.Timer;

public final class HeadsetReceiver extends BroadcastReceiver {

    /**
     * Read once at construction; when it is false, start runs no poller and a2dpOn keeps its last
     * value.
     */
    public final boolean bluetoothScoOffCall;
    public final VolumeObserver owner;
    public Timer monitorTimer = null;
    public boolean monitoring = false;
    public boolean a2dpOn = false;
    public boolean wiredHeadsetOn = false;
    public int routeState = -1;
    /**
     * Incremented on each start and passed to each new poller, together with the A2DP state read
     * at that moment.
     */
    public int monitorGeneration = 0;

    public HeadsetReceiver(VolumeObserver owner) {
        super();
        this.owner = owner;
        bluetoothScoOffCall = owner.audioManager.isBluetoothScoAvailableOffCall();
    }

    public final void start() {
        // Resetting to -1 makes the updateRoute call at the end treat any route as a change, so
        // the audio settings are always reapplied on start.
        routeState = -1;
        final VolumeObserver o = owner;
        final Context c = o.activity;
        c.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        c.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        final AudioManager manager = o.audioManager;
        wiredHeadsetOn = manager.isWiredHeadsetOn();
        if (bluetoothScoOffCall) {
            a2dpOn = manager.isBluetoothA2dpOn();
            // Cancels a previous timer before replacing it, so repeated starts leave one poller
            // running.
            if (monitoring) {
                monitorTimer.cancel();
            }
            monitorTimer = new Timer("BluetoothMonitor");
            monitorGeneration++;
            // The poller first runs immediately, then every 2000 ms.
            monitorTimer.schedule(new BluetoothA2dpPoller(this, a2dpOn, monitorGeneration), 0L, 2000L);
            monitoring = true;
        }
        updateRoute(-1);
    }

    public final void stop() {
        final VolumeObserver o = owner;
        final AudioManager manager = o.audioManager;
        try {
            // One unregister removes both filters, since both were registered with this same
            // receiver; an exception here is printed and skips the steps after it.
            o.activity.unregisterReceiver(this);
            manager.setBluetoothScoOn(false);
            manager.stopBluetoothSco();
            // Without Bluetooth SCO off call start() runs no poller, so there is no timer.
            if (monitoring) {
                monitorTimer.cancel();
            }
            monitoring = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Routes: 0 = speaker, 1 = wired headset, 2 = bluetooth; -1 picks one from the current state
    public final void updateRoute(int requestedRoute) {
        final VolumeObserver o = owner;
        final AudioManager manager = o.audioManager;
        try {
            // Compares against the previous route so that audio settings change only on an actual
            // switch; when the route stays the same, nothing is touched.
            int prev = routeState;
            if (requestedRoute != -1) {
                routeState = requestedRoute;
            } else if (wiredHeadsetOn) {
                routeState = 1;
            } else if (a2dpOn) {
                routeState = 2;
            } else {
                routeState = 0;
            }
            if (prev != routeState) {
                // From -1, both SCO and speaker are turned off because the old route is unknown;
                // otherwise only the old route's output is turned off.
                if (prev == -1) {
                    manager.setBluetoothScoOn(false);
                    manager.setSpeakerphoneOn(false);
                } else {
                    if (prev == 2) {
                        manager.setBluetoothScoOn(false);
                    } else {
                        manager.setSpeakerphoneOn(false);
                    }
                }
                // Speaker and wired use stream 0, and Bluetooth uses stream 6 after starting SCO.
                // For example, plugging in a headset while on speaker turns the speaker off and
                // keeps stream 0.
                int newRoute = routeState;
                if (newRoute == 0) {
                    o.volumeStream = 0;
                    manager.setSpeakerphoneOn(true);
                    o.bindStream();
                } else if (newRoute == 2) {
                    manager.startBluetoothSco();
                    manager.setBluetoothScoOn(true);
                    o.volumeStream = 6;
                    o.bindStream();
                } else {
                    o.volumeStream = 0;
                    o.bindStream();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 lets updateRoute choose from the flags; only a plug-in forces route 1.
        int newRoute = -1;
        boolean changed = false;
        // Becoming noisy is treated as the wired headset going away; updateRoute then picks
        // Bluetooth when a2dpOn is set, otherwise the speaker.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            if (wiredHeadsetOn) {
                wiredHeadsetOn = false;
                changed = true;
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing state extra reads as 0, the same as unplugged; a broadcast that matches
            // the current flag changes nothing.
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                if (wiredHeadsetOn) {
                    wiredHeadsetOn = false;
                    changed = true;
                }
            } else if (state == 1 && !wiredHeadsetOn) {
                wiredHeadsetOn = true;
                newRoute = 1;
                changed = true;
            }
        }
        if (changed) {
            updateRoute(newRoute);
        }
    }
}
