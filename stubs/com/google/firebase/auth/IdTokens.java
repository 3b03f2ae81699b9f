// Stand-in helper (no such class in Firebase Auth): writes and reads the unsigned JWTs the sign-in
// stand-ins use as ID tokens (there is no token server with a signing key here).
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;

final class IdTokens {
    private IdTokens() {}

    static String make(String uid, String email, String name, String provider, long now) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject();
            payload.put("sub", uid);
            payload.put("user_id", uid);
            if (email != null) payload.put("email", email);
            if (name != null) payload.put("name", name);
            payload.put("iat", now);
            payload.put("exp", now + 3600L);
            payload.put("firebase", new JSONObject().put("sign_in_provider", provider));
            return encode(header) + "." + encode(payload) + ".";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject payload(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            if (parts.length < 2) return null;
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** A 28-character uid, the same for the same provider and subject. */
    static String uid(String provider, String subject) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d).replace('-', 'A').replace('_', 'B').substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject o) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
