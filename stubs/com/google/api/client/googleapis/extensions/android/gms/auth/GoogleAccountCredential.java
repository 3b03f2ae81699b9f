// Stand-in for the Google API client's GoogleAccountCredential: an OAuth2 credential for one
// Google account on the device. The token is asked of the AccountManager for the "oauth2:" scope
// string; with no such account or token it throws IOException, as the real credential fails
// without Google Play services.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential {
    private final Context context;
    private final String scope;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        StringBuilder scope = new StringBuilder("oauth2:");
        boolean first = true;
        for (String s : scopes) {
            if (!first) {
                scope.append(' ');
            }
            scope.append(s);
            first = false;
        }
        return new GoogleAccountCredential(context, scope.toString());
    }

    public final GoogleAccountCredential setSelectedAccount(Account account) {
        this.selectedAccount = account;
        return this;
    }

    public final Account getSelectedAccount() {
        return this.selectedAccount;
    }

    public String getToken() throws IOException {
        if (this.selectedAccount == null) {
            throw new IOException("no account selected");
        }
        try {
            String token = AccountManager.get(this.context).blockingGetAuthToken(this.selectedAccount, this.scope, true);
            if (token == null) {
                throw new IOException("no token for " + this.selectedAccount.name);
            }
            return token;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
