/*
 * A mutable bean with one getter and setter per field and no other logic, so every value is
 * whatever its filler set. childNode links Nodes into a chain, one Node per step of a path. bounds
 * holds the rectangle as a string, while left, top, right and bottom hold it as ints, and no
 * setter keeps the two forms in step.
 */
package app.zaltatix.letest;

/**
 * A view: the fields a request matches on (text, resourceId, contentDesc, viewClass, index, and
 * childNode for the next step of a child path), and what a UI hierarchy dump says of it.
 */
public class Node {
    private String text;
    private String resourceId;
    private String contentDesc;
    private String viewClass;
    private String packageName;
    /**
     * 0 when unset, as int fields default to zero, so an unset index cannot be told from one set
     * to 0.
     */
    private int index;
    /**
     * null unless set, which ends the chain of steps.
     */
    private Node childNode;
    /**
     * These flags default to false, so a Node filled without them reads as not checkable, not
     * clickable, not enabled and so on.
     */
    private boolean checkable;
    private boolean checked;
    private boolean clickable;
    private boolean enabled;
    private boolean focusable;
    private boolean focused;
    private boolean scrollable;
    private boolean longClickable;
    private boolean password;
    private boolean selected;
    /**
     * The rectangle as text; in the tests it looks like [540,300][1080,450], the Cancel button's
     * bounds.
     */
    private String bounds;
    /**
     * All four stay 0 unless set. LeTestDumpTest expects that sum of 0 for Item 10, which lies off
     * the screen, and LeTestOcrTest expects it for text that OCR did not find.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public String getViewClass() {
        return viewClass;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Node getChildNode() {
        return childNode;
    }

    public void setChildNode(Node childNode) {
        this.childNode = childNode;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public void setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
