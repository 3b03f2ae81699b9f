/*
 * Timer task that checks on each run whether audio goes over Bluetooth A2DP and, when that
 * changes, stores the new state in the headset receiver and asks it to update its route.
 */
package app.bridge2;

import java.util.TimerTask;

// Polls the Bluetooth A2DP state and forwards changes to the headset receiver.
public final class BluetoothA2dpPoller extends TimerTask {
    public final HeadsetReceiver owner;
    public int tickCount = 0;
    public boolean a2dpOn;

    public BluetoothA2dpPoller(HeadsetReceiver owner, boolean a2dpOn, int ticks) { this.owner = owner; this.a2dpOn = a2dpOn; }

    @Override public final void run() {
        final boolean enabled = owner.owner.audioManager.isBluetoothA2dpOn();
        // Counter wraps after 10 ticks
        if (tickCount == 10) tickCount = 0;
        else ++tickCount;
        // The a2dpOn given to the constructor is the baseline, so the first run acts only if the
        // state differs from it.
        if (a2dpOn != enabled) {
            a2dpOn = enabled;
            final HeadsetReceiver receiver = owner.owner.headsetReceiver;
            receiver.a2dpOn = enabled;
            if (enabled) receiver.updateRoute(2);
            else receiver.updateRoute(-1);
        }
    }
}
