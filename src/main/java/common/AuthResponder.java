package common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.bridge2.PermissionType;
import app.listeners.PrefsStore;
import app.listeners.ValueListener;

/**
 * The runtime-permission manager of MainActivity.
 *
 * Each PermissionType gets its own request launcher (PermissionType.callback), and the type
 * answers its queued listeners with the result. Requests for several types go out as one system
 * request through the batch launcher, which hands the result to each of those types.
 * permissionLauncher opens system settings screens, such as the overlay permission.
 * The launchers are registered in the constructor, so the manager must be built before the
 * activity is started.
 */
public final class AuthResponder {
    private static final String TAG = "[BMD] Permissions";

    public final ComponentActivity activity;
    public final ActivityResultLauncher<Intent> permissionLauncher;
    private final ActivityResultLauncher<String[]> batchLauncher;
    /** The types of the batch request in flight. */
    private final ArrayList<PermissionType> batch = new ArrayList<>();
    /** Types found missing by check() on a first request, asked for together after the last check. */
    private final ArrayList<PermissionType> firstRequests = new ArrayList<>();
    private int checks;

    public AuthResponder(ComponentActivity activity) {
        this.activity = activity;
        for (PermissionType type : PermissionType.values()) {
            PermissionType.setCallback(type, activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), type));
        }
        this.batchLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onBatchResult);
        this.permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> Log.i(TAG, "back from settings, overlay allowed: " + (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity))));
    }

    /**
     * True when one of the type's permissions is granted. A type with nothing to ask for counts as
     * granted, except the notification type, which asks whether notifications are enabled.
     */
    public final boolean isGranted(PermissionType type) {
        if (type.permissions.length == 0) {
            if (type == PermissionType.NOTIFICATION) {
                return NotificationManagerCompat.from(this.activity).areNotificationsEnabled();
            }
            return true;
        }
        for (String permission : type.permissions) {
            if (ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * One of count checks made in a row. Returns whether the type is granted. On a first request
     * (firstRequest true) a missing type is remembered, and after the count-th check all of them
     * are asked for in one request and the first request is marked done.
     */
    public final boolean check(PermissionType type, int count, boolean firstRequest) {
        boolean granted = isGranted(type);
        synchronized (this) {
            if (!granted && firstRequest && type.permissions.length > 0) {
                this.firstRequests.add(type);
            }
            this.checks++;
            if (this.checks >= count) {
                this.checks = 0;
                if (!this.firstRequests.isEmpty()) {
                    PermissionType[] types = this.firstRequests.toArray(new PermissionType[0]);
                    this.firstRequests.clear();
                    requestPermissions(types, null);
                    PrefsStore.putBoolean("first_permission_request", false);
                }
            }
        }
        return granted;
    }

    /** Answers the listener with true or false once the type is granted or refused. */
    public final void requestPermission(PermissionType type, ValueListener listener) {
        if (isGranted(type)) {
            app.response.AuthResponder.deliverValue(listener, Boolean.TRUE);
            return;
        }
        ActivityResultLauncher launcher;
        synchronized (type) {
            if (listener != null) {
                type.pending.add(listener);
            }
            launcher = type.callback;
        }
        if (launcher == null || type.permissions.length == 0) {
            // Nothing can be asked for (the activity is gone, or the system has no runtime
            // permission for it), so the answer is the current state.
            type.resolvePending(Boolean.FALSE);
            return;
        }
        launcher.launch(type.permissions);
    }

    /**
     * Asks for all missing types in one system request. The listener gets true when every one of
     * them was granted.
     */
    public final void requestPermissions(PermissionType[] types, ValueListener listener) {
        ArrayList<PermissionType> missing = new ArrayList<>();
        ArrayList<String> permissions = new ArrayList<>();
        for (PermissionType type : types) {
            if (!isGranted(type) && type.permissions.length > 0) {
                missing.add(type);
                Collections.addAll(permissions, type.permissions);
            }
        }
        if (missing.isEmpty()) {
            app.response.AuthResponder.deliverValue(listener, Boolean.TRUE);
            return;
        }
        ValueListener all = new AllGranted(missing.size(), listener);
        for (PermissionType type : missing) {
            synchronized (type) {
                type.pending.add(all);
            }
        }
        synchronized (this.batch) {
            this.batch.addAll(missing);
        }
        this.batchLauncher.launch(permissions.toArray(new String[0]));
    }

    private void onBatchResult(Map<String, Boolean> result) {
        ArrayList<PermissionType> types;
        synchronized (this.batch) {
            types = new ArrayList<>(this.batch);
            this.batch.clear();
        }
        for (PermissionType type : types) {
            type.onActivityResult(result);
        }
    }

    /** Collects the answers of several types and gives the listener true if all were granted. */
    private static final class AllGranted implements ValueListener {
        private final ValueListener listener;
        private int remaining;
        private boolean granted = true;

        AllGranted(int count, ValueListener listener) {
            this.remaining = count;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            onValue(Boolean.FALSE);
        }

        @Override
        public synchronized void onValue(Object value) {
            this.granted &= Boolean.TRUE.equals(value);
            this.remaining--;
            if (this.remaining == 0) {
                app.response.AuthResponder.deliverValue(this.listener, this.granted);
            }
        }
    }
}
