package app.listeners;

/**
 * What MediaUtils.loadResourceImage found for the bundled detector model (a raw model resource and
 * a raw info resource holding its version as a one-element JSON array), next to the version and
 * size of a downloaded model. frameIndex is the bundled version and length the bundled size;
 * frameCount and totalLength are the downloaded version and size given to the constructor.
 * isAnimated is set when a downloaded model exists and is newer than the bundled one, and uri then
 * stays null; otherwise uri names the bundled raw resource.
 */
public final class ResourceInfo {
    public int resourceId;
    public long length;
    public int frameIndex = -1;
    public final int frameCount;
    public final long totalLength;
    public boolean isAnimated;
    public String uri;

    public ResourceInfo(int frameCount, long totalLength) {
        this.frameCount = frameCount;
        this.totalLength = totalLength;
    }
}
