package app.listeners;

/**
 * What MediaUtils.loadResourceImage found out about a raw resource: its id and size, the frame
 * index named by a companion raw resource, and the uri the resource can be opened with
 * ("android.resource://package/id"). An animated resource (frames counted and the index inside
 * them) keeps no uri.
 */
public final class ResourceInfo {
    public int resourceId;
    public long length;
    public int frameIndex;
    public final long totalLength;
    public final int frameCount;
    public boolean isAnimated;
    public String uri;

    public ResourceInfo(int frameCount, long totalLength) {
        this.frameCount = frameCount;
        this.totalLength = totalLength;
    }
}
