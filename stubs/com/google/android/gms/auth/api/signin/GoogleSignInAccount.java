// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: a signed-in
// Google account (id, email, name, ID token, granted scopes), kept as JSON between calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike accounts from Google, the id here is computed from a hash of the lowercased email, so the
 * same address always gives the same id. The photo URL and server auth code are always null, even
 * when the options ask for a server auth code.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String serverAuthCode;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, String photoUrl, String serverAuthCode, Set<Scope> grantedScopes) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
    }

    /** The account of a device account signed in with the given options. */
    static GoogleSignInAccount signIn(Account deviceAccount, GoogleSignInOptions options) {
        String email = deviceAccount.name;
        String id = accountId(email);
        Set<Scope> scopes = new HashSet<>(options.getScopes());
        boolean withEmail = scopes.contains(GoogleSignInOptions.SCOPE_EMAIL);
        // A device account carries no profile name or photo, so none is given.
        String name = null;
        String token = null;
        if (options.isIdTokenRequested()) {
            try {
                long now = System.currentTimeMillis() / 1000L;
                JSONObject payload = new JSONObject().put("iss", "https://accounts.google.com").put("aud", options.getServerClientId())
                        .put("sub", id).put("iat", now).put("exp", now + 3600L);
                if (withEmail) payload.put("email", email).put("email_verified", true);
                if (name != null) payload.put("name", name);
                // Unsigned: there is no Google key here.
                token = b64(new JSONObject().put("alg", "none").put("typ", "JWT")) + "." + b64(payload) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInAccount(id, token, withEmail ? email : null, name, null, null, scopes);
    }

    private static String b64(JSONObject o) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 21-digit id, the same for the same account. */
    private static String accountId(String email) {
        long h = 1125899906842597L;
        for (char c : email.toLowerCase().toCharArray()) h = 31 * h + c;
        String digits = Long.toString(Math.abs(h % 100000000000000000L));
        StringBuilder sb = new StringBuilder("1");
        for (int i = digits.length(); i < 20; i++) sb.append('0');
        return sb.append(digits).toString();
    }

    public String getId() { return id; }

    public String getIdToken() { return idToken; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }

    public String getServerAuthCode() { return serverAuthCode; }

    public Account getAccount() { return email == null ? null : new Account(email, "com.google"); }

    public Set<Scope> getGrantedScopes() { return new HashSet<>(grantedScopes); }

    String toJson() {
        try {
            JSONArray scopes = new JSONArray();
            for (Scope s : grantedScopes) scopes.put(s.getScopeUri());
            return new JSONObject().put("id", id).putOpt("idToken", idToken).putOpt("email", email).putOpt("displayName", displayName)
                    .putOpt("photoUrl", photoUrl).putOpt("serverAuthCode", serverAuthCode).put("grantedScopes", scopes).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static GoogleSignInAccount fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Set<Scope> scopes = new HashSet<>();
        JSONArray a = o.optJSONArray("grantedScopes");
        if (a != null) for (int i = 0; i < a.length(); i++) scopes.add(new Scope(a.getString(i)));
        return new GoogleSignInAccount(o.getString("id"), opt(o, "idToken"), opt(o, "email"), opt(o, "displayName"), opt(o, "photoUrl"), opt(o, "serverAuthCode"), scopes);
    }

    private static String opt(JSONObject o, String key) { return o.has(key) ? o.optString(key) : null; }
}
