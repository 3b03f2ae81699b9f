/*
 * Reports sticker resource download progress as a script string calling
 * AndroidHandler.OnStickerDownloadResourceProgress with the quoted url and the progress number.
 */
package app.bridge2;

import app.gl.StatusListener;

import org.json.JSONObject;

import java.util.Locale;

public final class StickerProgressListener implements StatusListener {
	@Override
	public final void onStatus(int progress, String url) {
		LogWriter callbacks = DebugLog.log;
		Locale locale = Locale.US;
		// JSONObject.quote escapes the url into a string literal; a null url becomes the quoted
		// text "null" via String.valueOf.
		String sb = "AndroidHandler.OnStickerDownloadResourceProgress(" + JSONObject.quote(String.valueOf(url)) + ", " + progress + ")";
		callbacks.runScript(sb, false);
	}
}
