// Stand-in for com.android.installreferrer.api.InstallReferrerStateListener (Play Install
// Referrer library): told how the connection to the referrer service ended.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
