package app.tasks2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import app.base.BaseApplication;

/**
 * App and OS information: the installed version (localVersion is the version code that the
 * server's /versioninfo.json is compared with; 0 when unknown), the OS version and the dark-mode
 * state of the system.
 */
public final class DarkModeHelper {
    public final int localVersion;
    private final String versionName;

    public DarkModeHelper() {
        int code = 0;
        String name = "";
        Context context = BaseApplication.context;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                code = Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
                name = info.versionName != null ? info.versionName : "";
            } catch (Throwable t) {
                Log.w("[BMD] DarkModeHelper", "package info", t);
            }
        }
        this.localVersion = code;
        this.versionName = name;
    }

    public static boolean isDarkMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public final String getVersion() {
        return this.versionName;
    }
}
