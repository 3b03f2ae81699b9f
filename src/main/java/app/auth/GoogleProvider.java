/*
 * Google Sign-In provider that turns a Google account into the app's login state. startAuth uses
 * the last signed-in account, and token requests use a silent sign-in; both feed handleAccount.
 * handleAccount answers true at once when the account's ID token still equals linkToken and
 * accountChanged is false, and otherwise passes the account, with gender and birthday, to a
 * GoogleLoginHandler. Those two values come from a stored preference that belongs to the same
 * user, or else from the People API. onAuthError shows the interactive sign-in screen only while
 * signInStarted is false.
 */
package app.auth;

import android.accounts.Account;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import androidx.fragment.app.GoogleLoginHandler;
import androidx.activity.result.contract.ActivityResultContracts;

import app.bridge2.MultiModeCallback;
import app.bridge2.QueuedAction;
import app.cache.CacheTask;
import app.cache.Dispatcher;
import app.errors.ErrorResult;
import app.handlers.AuthError;
import app.listeners.CompletionCallback;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.payloads.NotificationPayload;
import app.response.AuthResponder;
import app.tasks.TaskCompletionListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public final class GoogleProvider extends LoginProvider {
    public final GoogleSignInClient client;
    /**
     * The error handler waiting on the interactive sign-in screen; it is stored just before that
     * screen is launched.
     */
    public AuthError pendingCallback = null;
    /**
     * Turns true only after the sign-in screen launched successfully, and from then on blocks
     * further launches from onAuthError.
     */
    public boolean signInStarted = false;
    /**
     * When true, handleAccount rebuilds the login even if the ID token equals linkToken.
     */
    public boolean accountChanged = false;
    public final ActivityResultLauncher signInLauncher;

    public GoogleProvider(MainActivity activity) {
        super(activity, "google.com");
        // Registered in the constructor because the Activity Result API throws if a launcher is
        // registered after the activity has started.
        this.signInLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CacheTask(this, 19));
        // The server client id must be a non-empty string resource and must match any id already
        // in the defaults, otherwise the builder throws.
        String clientId = activity.getString(R.string.server_client_id);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(clientId)
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/user.birthday.read"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/user.gender.read"))
                .build();
        // The options request an ID token for the server client, the email, the id and the
        // profile, plus read access to birthday and gender, matching the scopes handleAccount
        // later uses for the People API.
        this.client = GoogleSignIn.getClient(activity, options);
    }

    public final void fetchAccount(CompletionCallback callback) {
        GoogleSignInAccount account;
        Task task;
        try {
            // silentSignIn may return a task that has already finished. In that case the account
            // is handled on this thread; otherwise a listener receives the task when it completes.
            task = this.client.silentSignIn();
            if (task.isSuccessful()) {
                account = (GoogleSignInAccount)task.getResult();
                // BooleanCallback completes the callback whether handleAccount reports true or
                // false.
                BooleanCallback listener = new BooleanCallback(callback, 0);
                this.handleAccount(account, listener);
            } else {
                task.addOnCompleteListener(new TaskCompletionListener(19, this, callback, false));
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Returns the gender and birthday saved in preferences for the given Google user id. It
     * returns null when the id is null, when nothing is stored, or when the stored record's uid
     * differs; a missing field becomes an empty string. Example: a stored record with uid 42 and
     * only a gender, looked up with 42, gives that gender and an empty birthday; looked up with 7,
     * it gives null. A parse failure is logged and gives two empty strings, which handleAccount
     * treats as found.
     */
    public static String[] parseAdditionalUserInfo(String uid) {
        try {
            String gender = "";
            String[] result = new String[] {gender, gender};
            if (uid != null) {
                String stored = PrefsHolder.Preferences.getString(null, "android_google_additional_user_info", null, false);
                if (stored != null && !stored.isEmpty()) {
                    JSONObject info = new JSONObject(stored);
                    if (info.has("uid") && uid.equals(info.getString("uid"))) {
                        if (info.has("gender")) {
                            gender = info.getString("gender");
                        }

                        String birthday = "";
                        if (info.has("birthday")) {
                            birthday = info.getString("birthday");
                        }

                        result[0] = gender;
                        result[1] = birthday;
                        return result;
                    }

                    return null;
                }

                return null;
            }

            return null;
        } catch (Throwable th) {
            MediaUtils.logException(th);
            return new String[] {"", ""};
        }
    }

    @Override
    public final void cleanup() {
        try {
            // Revoking access is asynchronous; its result goes to a Dispatcher tied to the
            // activity, and a failure to start it is only logged.
            Task task = this.client.revokeAccess();
            task.addOnCompleteListener(this.activity, new Dispatcher(this, 19));
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }

    }

    @Override
    public final synchronized void onAuthError(AuthError error) {
        // Prevents a second sign-in screen from being launched while one is already in progress.
        if (!this.signInStarted) {
            this.pendingCallback = error;

            try {
                Intent intent = this.client.getSignInIntent();
                ActivityResultLauncher launcher = this.signInLauncher;
                launcher.launch(intent);
                // Set only after launch returns, so a launch that throws lets the next auth error
                // try again.
                this.signInStarted = true;
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
        }

    }

    @Override
    public final void requestLinkToken(ValueListener value) {
        // Mode 1 makes ResultCompletion deliver linkToken, the reverse of CompleteAction's
        // numbering; requestLoginToken uses mode 0 to get loginToken.
        CompletionCallback callback = new ResultCompletion(this, value, 1);
        this.fetchAccount(callback);
    }

    @Override
    public final void requestLoginToken(ValueListener value) {
        CompletionCallback callback = new ResultCompletion(this, value, 0);
        this.fetchAccount(callback);
    }

    @Override
    public final void signOut() {
        try {
            Task task = this.client.signOut();
            task.addOnCompleteListener(this.activity, new NotificationPayload(24));
        } catch (Throwable ignored) {
        }

    }

    @Override
    public final synchronized void startAuth(EventHandler callback) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.activity);
            // The last signed-in account may be null; handleAccount then reports false to the
            // listener.
            MultiModeCallback listener = new MultiModeCallback(1, this, callback);
            this.handleAccount(account, listener);
        } catch (Throwable th) {
            MediaUtils.logException(th);
            // Any failure here reaches the caller as error code 26 rather than being thrown.
            SharedPools.pool.deliverError(callback, new ErrorResult(26));
        }

    }

    /**
     * Reports to value either a Boolean directly or, through GoogleLoginHandler, the outcome of
     * processing the account. A null account or a missing ID token gives false; every other case
     * needs both.
     */
    public final void handleAccount(GoogleSignInAccount account, ValueListener value) {
        boolean valid = false;
        if (account == null) {
            AuthResponder authResponder = SharedPools.pool;
            Boolean arg = valid;
            authResponder.getClass();
            AuthResponder.deliverValue(value, arg);
            return;
        }

        String accountId = account.getIdToken();
        if (accountId == null) {
            AuthResponder authResponder = SharedPools.pool;
            Boolean arg = valid;
            authResponder.getClass();
            AuthResponder.deliverValue(value, arg);
            return;
        }

        // Example: if linkToken holds the ID token from an earlier sign-in and the same token
        // comes back now, true is delivered with no further lookup, unless accountChanged is set.
        if (this.linkToken.equals(accountId)) {
            if (!this.accountChanged) {
                valid = true;
                AuthResponder authResponder = SharedPools.pool;
                Boolean arg = valid;
                authResponder.getClass();
                AuthResponder.deliverValue(value, arg);
                return;
            }
        }

        MainActivity context = this.activity;
        GoogleLoginHandler callback = new GoogleLoginHandler(this, accountId, account, value, 6);

        // Use the stored gender and birthday when they belong to this user.
        try {
            // A non-null result, including the two empty strings from a parse failure, skips the
            // People API.
            String[] info = parseAdditionalUserInfo(account.getId());
            if (info != null) {
                String gender = info[0];
                String birthday = info[1];
                AuthResponder authResponder = SharedPools.pool;
                authResponder.getClass();
                authResponder.execute(new QueuedAction(authResponder, callback, gender, birthday, 1), null);
                return;
            }
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }

        // Otherwise ask the People API for them.
        try {
            Collection scopes = Arrays.asList("profile",
                    "https://www.googleapis.com/auth/user.birthday.read",
                    "https://www.googleapis.com/auth/user.gender.read");
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, (Collection<String>)scopes);
            String email = account.getEmail();
            // A missing email leaves no account selected on the credential.
            credential.setSelectedAccount(email == null ? null : new Account(email, "com.google"));
            PeopleService service = new PeopleService.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential
            ).setApplicationName("ExampleApp").build();

            // The People API query is handed to the shared responder's execute instead of running
            // on the calling thread.
            SharedPools.pool.execute(new androidx.emoji2.text.ArgumentsTask(this, service, account, callback), null);
        } catch (Throwable th) {
            MediaUtils.logException(th);
            AuthResponder authResponder = SharedPools.pool;
            authResponder.getClass();
            // If building the client fails, the handler still runs, with empty gender and
            // birthday.
            authResponder.execute(new QueuedAction(authResponder, callback, "", "", 1), null);
        }
    }
}
