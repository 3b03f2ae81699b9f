// Stand-in for Firebase Auth's com.google.firebase.auth.EmailAuthProvider: a credential from an email and its sign-in link.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";
    public static final String EMAIL_LINK_SIGN_IN_METHOD = "emailLink";

    public static AuthCredential getCredentialWithLink(String email, String emailLink) {
        return new AuthCredential(PROVIDER_ID, EMAIL_LINK_SIGN_IN_METHOD, email, null, null, emailLink);
    }
}
