package app.webrtc;

/**
 * A rectangle in percent of a view or frame: left and top corner, width and height. A layer's
 * full frame is 0, 0, 100, 100.
 */
public final class FloatRect {
    public float left;
    public float top;
    public float width;
    public float height;

    public FloatRect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
