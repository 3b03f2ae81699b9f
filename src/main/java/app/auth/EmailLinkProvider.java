/*
 * Firebase email-link sign-in provider. startAuth with a signed-in Firebase user asks for a fresh
 * credential token and lets LoginCallback build the login JSON. Without a user, it launches the
 * FirebaseUI sign-in screen only when the activity was opened by an email link, and otherwise
 * reports error 26. Token requests go through EmailCheckCallback, which refreshes loginToken,
 * signUpToken and linkToken before CompleteAction hands one of them to the caller. pendingCallback
 * holds the handler that waits on a launched sign-in screen.
 */
package app.auth;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;

import crashlytics.dispatch.DispatchTask;

import com.google.firebase.auth.FirebaseUser;

import app.errors.ErrorResult;
import app.handlers.AuthError;

import java.util.Collections;
import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import app.response.AuthResponder;

import app.listeners.CallbackAdapter;
import app.listeners.EventHandler;
import app.listeners.SharedPools;
import app.listeners.ValueListener;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public final class EmailLinkProvider extends LoginProvider {
    public final List providers;
    public EventHandler pendingCallback = null;
    public final ActivityResultLauncher signInLauncher;

    public EmailLinkProvider(MainActivity activity) {
        super(activity, "email_link.com");
        // Registration happens in the constructor because the Activity Result API requires
        // launchers to be registered before the activity reaches the started state; registering
        // later throws.
        this.signInLauncher = activity.registerForActivityResult(new FirebaseAuthUIActivityResultContract(), new CallbackAdapter(this, 18));

        // Email link sign-in: the link is opened in the app, installing it if needed.
        ActionCodeSettings.Builder builder = ActionCodeSettings.newBuilder();
        builder.setUrl("https://play.exampleapp.example");
        builder.setHandleCodeInApp(true);
        builder.setAndroidPackageName("vixr.bermuda", true, null);
        builder.setIOSBundleId("com.bermuda");
        ActionCodeSettings settings = builder.build();
        // A single FirebaseUI email provider with link sign-in enabled. The list is wrapped as
        // unmodifiable so the same provider set is reused for every sign-in intent.
        Object[] configs = new Object[] {(new AuthUI.IdpConfig.EmailBuilder()).enableEmailLinkSignIn().setActionCodeSettings(settings).build()};
        ArrayList list = new ArrayList(configs.length);
        Object config = configs[0];
        Objects.requireNonNull(config);
        list.add(config);
        List unmodifiable = Collections.unmodifiableList(list);
        this.providers = unmodifiable;
    }

    @Override
    public final boolean handleIntent(Intent intent) {
        // Only an intent that carries a data URI and that FirebaseUI recognises as a sign-in link
        // starts the flow. The link is passed on unchanged, and true tells the caller the intent
        // was consumed.
        if (intent != null && intent.getData() != null) {
            if (AuthUI.canHandleIntent(intent)) {
                String link = intent.getData().toString();
                Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder().setEmailLink(link).setAvailableProviders(this.providers).build();
                ActivityResultLauncher launcher = this.signInLauncher;
                launcher.launch(signInIntent);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final synchronized void onAuthError(AuthError error) {
        // The error handler is kept as the pending callback, then the themed sign-in screen is
        // shown so the user can sign in again.
        this.pendingCallback = error;
        final Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder().setTheme(R.style.EmailLinkTheme).setAvailableProviders(this.providers).build();
        ActivityResultLauncher launcher = this.signInLauncher;
        launcher.launch(signInIntent);
    }

    @Override
    public final void onUserReady(FirebaseUser user, String token) {
        try {
            // loginToken is written first. If a later call throws, the catch leaves a new login
            // token beside the previous signUpToken and linkToken.
            String loginJson = this.buildLoginJson("", token, user.getEmail(), "");
            this.loginToken = loginJson;
            String signUp = user.getUid();
            this.signUpToken = signUp;
            this.linkToken = token;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void requestLinkToken(ValueListener context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Mode 0 makes the completion deliver linkToken; requestLoginToken below uses mode 1 to
        // get loginToken.
        CompleteAction callbacks = new CompleteAction(this, context, 0);
        // With no signed-in user, the completion is queued on the shared responder through a
        // DispatchTask and no token refresh happens.
        if (user == null) {
            AuthResponder authResponder = SharedPools.pool;
            authResponder.getClass();
            authResponder.execute(new DispatchTask(6, authResponder, callbacks), null);
        } else {
            LoginProvider.signInWithCredential(user, false, new EmailCheckCallback(this, callbacks, user));
        }
    }

    @Override
    public final void requestLoginToken(ValueListener value) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        CompleteAction callbacks = new CompleteAction(this, value, 1);
        if (user == null) {
            AuthResponder authResponder = SharedPools.pool;
            authResponder.getClass();
            authResponder.execute(new DispatchTask(6, authResponder, callbacks), null);
        } else {
            LoginProvider.signInWithCredential(user, false, new EmailCheckCallback(this, callbacks, user));
        }
    }

    @Override
    public final void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Override
    public final synchronized void startAuth(EventHandler callback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String email = user.getEmail();
            LoginCallback callbacks = new LoginCallback(this, email, callback, user);
            LoginProvider.signInWithCredential(user, true, callbacks);
        } else {
            // Set before handleIntent so the handler is already stored when the sign-in screen
            // launches. It is cleared when the intent was not an email link, so no stale handler
            // stays behind.
            this.pendingCallback = callback;
            Intent intent = this.activity.getIntent();
            if (!this.handleIntent(intent)) {
                this.pendingCallback = null;
                SharedPools.pool.deliverError(callback, new ErrorResult(26));
            }
        }
    }
}
