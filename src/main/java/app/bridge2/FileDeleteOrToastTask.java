/*
 * Runnable with two jobs picked by mode: 0 deletes the named file from the AppStorage context's
 * private files, and any other mode shows text as a short toast. The toast path locks
 * AppStorage.lock so cancelling the old toast and storing the new one happen as one step.
 */
package app.bridge2;

import android.content.Context;
import android.widget.Toast;

public final class FileDeleteOrToastTask implements Runnable {
	public final int mode;
	public final AppStorage toastHolder;
	public final String text;

	public FileDeleteOrToastTask(AppStorage toastHolder, String text, int mode) {
		this.mode = mode;
		this.toastHolder = toastHolder;
		this.text = text;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0:
				AppStorage toastHolder = this.toastHolder;
				String text = this.text;
				try {
					Context context_ = toastHolder.context;
					// Failures, including a null context, are swallowed, and deleteFile's boolean
					// result is ignored.
					context_.deleteFile(text);
				} catch (Throwable th) {
				}
				return;
			default:
				AppStorage toastHolder2 = this.toastHolder;
				String text2 = this.text;
				try {
					synchronized (toastHolder2.lock) {
						Toast toast_ = toastHolder2.toast;
						if (toast_ != null) {
							toast_.cancel();
						}
						// 0 is Toast.LENGTH_SHORT.
						toastHolder2.toast = Toast.makeText(toastHolder2.context, text2, 0);
						toastHolder2.toast.show();
					}
				} catch (Throwable th2) {
					th2.printStackTrace();
				}
		}
	}
}
