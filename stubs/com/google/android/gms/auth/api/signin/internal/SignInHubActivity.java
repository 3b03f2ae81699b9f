// Stand-in for Google Sign-In's account picker screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity).
// No UI: it signs in the Google account of this device that the flow hands it (extra
// AccountManager.KEY_ACCOUNT_NAME, or the only one there is), keeps it as the last signed-in account
// and finishes with it; with no such account it finishes cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.StandInSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.ArrayList;

/**
 * Only the scopes, server client id and ID-token flag reach the signed-in account, so a requested
 * server auth code or hosted domain has no effect.
 */
public class SignInHubActivity extends Activity {
    private static final String EXTRA_SCOPES = "signin.scopes";
    private static final String EXTRA_SERVER_CLIENT_ID = "signin.serverClientId";
    private static final String EXTRA_ID_TOKEN = "signin.idToken";

    public static Intent intentFor(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope s : options.getScopes()) scopes.add(s.getScopeUri());
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        intent.putExtra(EXTRA_ID_TOKEN, options.isIdTokenRequested());
        if (options.getAccount() != null) intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, options.getAccount().name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        String wanted = in.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account chosen = null;
        for (Account a : accounts) {
            if (a.name.equals(wanted)) chosen = a;
        }
        // With two or more Google accounts on the device and no name given, it cancels; the real
        // screen would let the user pick one.
        if (chosen == null && wanted == null && accounts.length == 1) chosen = accounts[0];
        Intent result = new Intent();
        if (chosen == null) {
            result.putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            setResult(RESULT_CANCELED, result);
            finish();
            return;
        }
        GoogleSignInOptions.Builder b = new GoogleSignInOptions.Builder();
        ArrayList<String> scopes = in.getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes != null) for (String s : scopes) b.requestScopes(new Scope(s));
        String clientId = in.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (in.getBooleanExtra(EXTRA_ID_TOKEN, false) && clientId != null) b.requestIdToken(clientId);
        String json = StandInSignIn.signInToJson(this, chosen, b.build());
        result.putExtra(GoogleSignIn.EXTRA_STATUS, CommonStatusCodes.SUCCESS);
        result.putExtra(GoogleSignIn.EXTRA_ACCOUNT, json);
        setResult(RESULT_OK, result);
        finish();
    }
}
