/*
 * Runnable that applies colorValue to the activity's window bars according to mode. Mode 0 sets
 * the navigation bar color, modes 1 and 2 pass the value to MainActivity's light navigation bar
 * and light status bar helpers, and any other mode sets the status bar color.
 */
package app.bridge2;

import android.view.Window;

import vixr.bermuda.MainActivity;

public final class StatusBarColorTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final int colorValue;

	public StatusBarColorTask(MainActivity activity, int color, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.colorValue = color;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0:
				MainActivity activity = this.activity;
				int color = this.colorValue;
				String str = MainActivity.baseUrl;
				// Example: 0x00336699 is applied as 0xFF336699, since the OR sets the alpha byte
				// to FF.
				Window window = activity.getWindow();
				// force the color to be fully opaque
				window.setNavigationBarColor(color | 0xff000000);
				break;
			case 1:
				MainActivity activity2 = this.activity;
				int color2 = this.colorValue;
				MainActivity.setLightNavigationBars(activity2, color2);
				break;
			case 2:
				MainActivity activity3 = this.activity;
				int color3 = this.colorValue;
				MainActivity.setLightStatusBars(activity3, color3);
				break;
			default:
				MainActivity activity4 = this.activity;
				int color4 = this.colorValue;
				String str2 = MainActivity.baseUrl;
				// Unlike mode 0, the color is applied as given, alpha included, and exceptions are
				// printed rather than thrown.
				try {
					Window window2 = activity4.getWindow();
					window2.setStatusBarColor(color4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
