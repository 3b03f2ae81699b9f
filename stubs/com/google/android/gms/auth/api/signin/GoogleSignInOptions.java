// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions: the scopes,
// server client id and account a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the Play services class, which is Parcelable, these options can't be written to a Parcel
 * or put in an Intent, and this Builder has no addExtension.
 */
public class GoogleSignInOptions {
    static final Scope SCOPE_PROFILE = new Scope("profile");
    static final Scope SCOPE_EMAIL = new Scope("email");
    static final Scope SCOPE_OPENID = new Scope("openid");
    static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().requestScopes(SCOPE_GAMES_LITE).build();

    private final ArrayList<Scope> scopes;
    private final Account account;
    private final boolean idTokenRequested;
    private final boolean serverAuthCodeRequested;
    private final boolean forceCodeForRefreshToken;
    private final String serverClientId;
    private final String hostedDomain;

    private GoogleSignInOptions(Builder b) {
        this.scopes = new ArrayList<>(b.scopes);
        this.account = b.account;
        this.idTokenRequested = b.idTokenRequested;
        this.serverAuthCodeRequested = b.serverAuthCodeRequested;
        this.forceCodeForRefreshToken = b.forceCodeForRefreshToken;
        this.serverClientId = b.serverClientId;
        this.hostedDomain = b.hostedDomain;
    }

    public ArrayList<Scope> getScopes() { return new ArrayList<>(scopes); }

    public Scope[] getScopeArray() { return scopes.toArray(new Scope[0]); }

    public Account getAccount() { return account; }

    public boolean isIdTokenRequested() { return idTokenRequested; }

    public boolean isServerAuthCodeRequested() { return serverAuthCodeRequested; }

    public boolean isForceCodeForRefreshToken() { return forceCodeForRefreshToken; }

    public String getServerClientId() { return serverClientId; }

    String getHostedDomain() { return hostedDomain; }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private Account account;
        private boolean idTokenRequested;
        private boolean serverAuthCodeRequested;
        private boolean forceCodeForRefreshToken;
        private String serverClientId;
        private String hostedDomain;

        public Builder() {}

        public Builder(GoogleSignInOptions options) {
            Preconditions.checkNotNull(options);
            scopes.addAll(options.scopes);
            account = options.account;
            idTokenRequested = options.idTokenRequested;
            serverAuthCodeRequested = options.serverAuthCodeRequested;
            forceCodeForRefreshToken = options.forceCodeForRefreshToken;
            serverClientId = options.serverClientId;
            hostedDomain = options.hostedDomain;
        }

        public Builder requestId() { scopes.add(SCOPE_OPENID); return this; }

        public Builder requestEmail() { scopes.add(SCOPE_EMAIL); return this; }

        public Builder requestProfile() { scopes.add(SCOPE_PROFILE); return this; }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            this.serverClientId = checkServerClientId(serverClientId);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            serverAuthCodeRequested = true;
            this.serverClientId = checkServerClientId(serverClientId);
            this.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) { return requestServerAuthCode(serverClientId, false); }

        public Builder setAccountName(String accountName) {
            account = new Account(Preconditions.checkNotEmpty(accountName), "com.google");
            return this;
        }

        public Builder setHostedDomain(String hostedDomain) {
            this.hostedDomain = Preconditions.checkNotEmpty(hostedDomain);
            return this;
        }

        private String checkServerClientId(String id) {
            Preconditions.checkNotEmpty(id);
            Preconditions.checkArgument(serverClientId == null || serverClientId.equals(id), "two different server client ids provided");
            return id;
        }

        public GoogleSignInOptions build() {
            if (scopes.contains(SCOPE_GAMES)) scopes.remove(SCOPE_GAMES_LITE);
            if (idTokenRequested && (account == null || !scopes.isEmpty())) requestId();
            return new GoogleSignInOptions(this);
        }
    }
}
