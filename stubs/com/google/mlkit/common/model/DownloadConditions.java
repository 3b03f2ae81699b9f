// Stand-in for ML Kit's com.google.mlkit.common.model.DownloadConditions: when a model may be downloaded.
package com.google.mlkit.common.model;

public class DownloadConditions {
    private final boolean wifi;
    private final boolean charging;
    private final boolean idle;

    private DownloadConditions(boolean wifi, boolean charging, boolean idle) {
        this.wifi = wifi;
        this.charging = charging;
        this.idle = idle;
    }

    public boolean isWifiRequired() { return wifi; }

    public boolean isChargingRequired() { return charging; }

    public boolean isDeviceIdleRequired() { return idle; }

    public static class Builder {
        private boolean wifi;
        private boolean charging;
        private boolean idle;

        public Builder requireWifi() { wifi = true; return this; }

        public Builder requireCharging() { charging = true; return this; }

        public Builder requireDeviceIdle() { idle = true; return this; }

        public DownloadConditions build() { return new DownloadConditions(wifi, charging, idle); }
    }
}
