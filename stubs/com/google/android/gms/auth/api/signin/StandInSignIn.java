// Stand-in helper (no such class in Google Sign-In): lets the SignInHubActivity stand-in make and keep the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;

public final class StandInSignIn {
    private StandInSignIn() {}

    public static String signInToJson(Context context, Account account, GoogleSignInOptions options) {
        GoogleSignInAccount signedIn = GoogleSignInAccount.signIn(account, options);
        String json = signedIn.toJson();
        GoogleSignIn.prefs(context).edit().putString(GoogleSignIn.KEY_ACCOUNT, json).apply();
        return json;
    }
}
