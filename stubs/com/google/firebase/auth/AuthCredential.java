// Stand-in for Firebase Auth's com.google.firebase.auth.AuthCredential: what a provider hands FirebaseAuth to sign in.
package com.google.firebase.auth;

/**
 * Concrete here, unlike Firebase Auth's abstract AuthCredential; it keeps the email, tokens and
 * link in fields.
 */
public class AuthCredential {
    final String provider;
    final String signInMethod;
    final String email;
    final String idToken;
    final String accessToken;
    final String link;

    AuthCredential(String provider, String signInMethod, String email, String idToken, String accessToken, String link) {
        this.provider = provider;
        this.signInMethod = signInMethod;
        this.email = email;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.link = link;
    }

    public String getProvider() { return provider; }

    public String getSignInMethod() { return signInMethod; }
}
