/*
 * Callback that receives an int value and a text string; StickerDownloader collects these
 * listeners for its download progress.
 */
package app.gl;

public interface StatusListener {
    void onStatus(int value, String text);
}
