// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn: makes the client,
// reads the sign-in screen's result and the last signed-in account (kept in this app's preferences).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Only client creation, the last signed-in account and reading the sign-in result are here; the
 * Play services class also offers permission helpers such as hasPermissions and
 * requestPermissions, which this stub lacks.
 */
public final class GoogleSignIn {
    static final String PREFS = "com.google.android.gms.signin";
    static final String KEY_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) { return new GoogleSignInClient(activity, options); }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) { return new GoogleSignInClient(context, options); }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNT, null);
        if (json == null) return null;
        try {
            return GoogleSignInAccount.fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        int status = data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        String json = data.getStringExtra(EXTRA_ACCOUNT);
        if (status != CommonStatusCodes.SUCCESS || json == null) {
            return Tasks.forException(new ApiException(new Status(status == CommonStatusCodes.SUCCESS ? CommonStatusCodes.INTERNAL_ERROR : status)));
        }
        try {
            return Tasks.forResult(GoogleSignInAccount.fromJson(json));
        } catch (Exception e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
    }

    static SharedPreferences prefs(Context context) { return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE); }
}
