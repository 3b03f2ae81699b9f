/*
 * Dialog button listener that marks the overlay-permission prompt as answered. It then opens the
 * system screen for this app's draw-over-other-apps permission through the host's result launcher.
 */
package app.bridge2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import common.AuthResponder;
import vixr.bermuda.MainActivity;

public final class OverlayPermissionSettingsListener implements DialogInterface.OnClickListener {
    public final AuthResponder host;

    public OverlayPermissionSettingsListener(AuthResponder host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AuthResponder host = this.host;
        host.getClass();
        PrefsStore prefsStore = PrefsHolder.Preferences;
        prefsStore.getClass();
        // The flag is saved before launching, so it stays set even if building or launching the
        // intent throws.
        PrefsStore.putBoolean("overlay_permission_user_selected", true);
        // The package: URI limits the settings screen to this app. host.activity must be a
        // MainActivity and host.permissionLauncher an ActivityResultLauncher, or the casts throw.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + ((MainActivity)host.activity).getPackageName()));
        ((ActivityResultLauncher)host.permissionLauncher).launch(intent);
    }
}
