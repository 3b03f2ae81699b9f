/*
 * Dialog button listener that records the overlay-permission prompt as answered by storing true
 * under overlay_permission_user_selected, without opening settings.
 */
package app.bridge2;

import android.content.DialogInterface;

import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;

public final class OverlayPermissionDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		PrefsStore prefsStore = PrefsHolder.Preferences;
        prefsStore.getClass();
        PrefsStore.putBoolean("overlay_permission_user_selected", true);
	}
}
