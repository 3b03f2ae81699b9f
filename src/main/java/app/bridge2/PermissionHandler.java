package app.bridge2;

import app.listeners.ValueListener;
import common.AuthResponder;

/**
 * Answer of the permission requests the page makes: kind 0 after CAMERA+MIC
 * (askMandatoryPermission), kind 1 after NOTIFICATION+CAMERA+MIC+LOCATION (showWeb), kind 2 after
 * LOCATION (requestLocationPermission). Each asked type is reported to the page as
 * AndroidHandler.OnPermissionChanged('key', granted) with the state the manager now sees; the
 * script is kept until the page is ready (runFirstScript does not count it as page work).
 */
public final class PermissionHandler implements ValueListener {

    public final int kind;
    public final AuthResponder permissions;

    public PermissionHandler(AuthResponder permissions, int kind) {
        this.kind = kind;
        this.permissions = permissions;
    }

    @Override
    public final void onStart() {
        report();
    }

    @Override
    public final void onValue(Object value) {
        report();
    }

    private void report() {
        PermissionType[] types;
        switch (this.kind) {
            case 0:
                types = new PermissionType[]{PermissionType.CAMERA, PermissionType.MIC};
                break;
            case 1:
                types = new PermissionType[]{PermissionType.NOTIFICATION, PermissionType.CAMERA, PermissionType.MIC, PermissionType.LOCATION};
                break;
            default:
                types = new PermissionType[]{PermissionType.LOCATION};
                break;
        }
        for (PermissionType type : types) {
            boolean granted = this.permissions.isGranted(type);
            DebugLog.log.runScript("AndroidHandler.OnPermissionChanged('" + type.key + "', " + granted + ")", true);
        }
    }
}
