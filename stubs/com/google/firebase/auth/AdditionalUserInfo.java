// Stand-in for Firebase Auth's com.google.firebase.auth.AdditionalUserInfo: provider and new-user flag of a sign-in.
package com.google.firebase.auth;

public interface AdditionalUserInfo {
    String getProviderId();

    boolean isNewUser();
}
