// Stand-in for com.android.installreferrer.api.ReferrerDetails (Play Install Referrer
// library): the referrer string the store recorded for this install.
package com.android.installreferrer.api;

public final class ReferrerDetails {
    private final String installReferrer;

    public ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
