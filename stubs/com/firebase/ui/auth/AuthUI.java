// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI: builds the sign-in intent (to the KickoffActivity
// stand-in) from the configured providers, tells email links apart, signs out and deletes through FirebaseAuth.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.firebase.ui.auth.util.ExtraConstants;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    public static final String EMAIL_LINK_PROVIDER = "emailLink";
    private static final AuthUI instance = new AuthUI();

    private AuthUI() {}

    public static AuthUI getInstance() { return instance; }

    public static boolean canHandleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return false;
        return FirebaseAuth.getInstance().isSignInWithEmailLink(intent.getData().toString());
    }

    public SignInIntentBuilder createSignInIntentBuilder() { return new SignInIntentBuilder(); }

    /**
     * Unlike FirebaseUI, which also signs out of the identity providers and credential stores
     * before its task completes, this stub only signs out of FirebaseAuth. It ignores the context
     * and returns a task that is already complete.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public Task<Void> delete(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return Tasks.forException(new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, "No currently signed in user."));
        }
        return user.delete();
    }

    public static final class IdpConfig {
        final String providerId;
        final boolean emailLinkEnabled;
        final ActionCodeSettings actionCodeSettings;

        private IdpConfig(String providerId, boolean emailLinkEnabled, ActionCodeSettings actionCodeSettings) {
            this.providerId = providerId;
            this.emailLinkEnabled = emailLinkEnabled;
            this.actionCodeSettings = actionCodeSettings;
        }

        public String getProviderId() { return providerId; }

        public static final class EmailBuilder {
            private boolean emailLink;
            private ActionCodeSettings settings;

            public EmailBuilder enableEmailLinkSignIn() { this.emailLink = true; return this; }

            public EmailBuilder setActionCodeSettings(ActionCodeSettings settings) { this.settings = settings; return this; }

            public IdpConfig build() {
                if (emailLink) {
                    if (settings == null) throw new IllegalStateException("ActionCodeSettings cannot be null when using email link sign in.");
                    if (!settings.canHandleCodeInApp()) throw new IllegalStateException("You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.");
                    return new IdpConfig(EMAIL_LINK_PROVIDER, true, settings);
                }
                return new IdpConfig("password", false, null);
            }
        }
    }

    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private String emailLink;
        private int theme;

        /**
         * FirebaseUI throws IllegalArgumentException when the same provider is set twice, but this
         * stub keeps duplicates.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public SignInIntentBuilder setEmailLink(String emailLink) { this.emailLink = emailLink; return this; }

        public SignInIntentBuilder setTheme(int theme) { this.theme = theme; return this; }

        public Intent build() {
            // FirebaseUI falls back to the email provider when none were set, but this stub throws
            // instead.
            if (providers.isEmpty()) throw new IllegalStateException("No providers were set");
            Intent intent = new Intent();
            intent.setClassName(KickoffActivity.PACKAGE, KickoffActivity.class.getName());
            for (IdpConfig c : providers) {
                if (c.emailLinkEnabled) intent.putExtra(KickoffActivity.EXTRA_CONTINUE_URL, c.actionCodeSettings.getUrl());
            }
            if (emailLink != null) intent.putExtra(ExtraConstants.EMAIL_LINK_SIGN_IN, emailLink);
            intent.putExtra(KickoffActivity.EXTRA_THEME, theme);
            return intent;
        }
    }
}
