package app.zaltatix.letest;

/**
 * A view found by the device agent: its bounds, the part of them on screen, and its text.
 */
public class UiObject {
    private Bounds bounds;
    private Bounds visibleBounds;
    private String text;

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public Bounds getVisibleBounds() {
        return visibleBounds;
    }

    public void setVisibleBounds(Bounds visibleBounds) {
        this.visibleBounds = visibleBounds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
