// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: the sign-in
// intent (to the SignInHubActivity stand-in), silent sign-in of the kept account, sign-out and revoke.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-out and revoke only drop what this app's preferences keep, with no call to Google, and
 * revoke clears the whole preferences file. Silent sign-in needs the kept account's email and a
 * matching device account; with no email scope it always fails with SIGN_IN_REQUIRED, which the
 * real client does not require.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() { return SignInHubActivity.intentFor(context, options); }

    /** The kept account, while its device account is still there; else SIGN_IN_REQUIRED. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount kept = GoogleSignIn.getLastSignedInAccount(context);
        if (kept != null && kept.getEmail() != null) {
            for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
                if (a.name.equals(kept.getEmail())) {
                    GoogleSignInAccount fresh = GoogleSignInAccount.signIn(a, options);
                    GoogleSignIn.prefs(context).edit().putString(GoogleSignIn.KEY_ACCOUNT, fresh.toJson()).apply();
                    return Tasks.forResult(fresh);
                }
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.KEY_ACCOUNT).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.prefs(context).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
