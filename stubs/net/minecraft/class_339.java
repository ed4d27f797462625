// Stand-in for Minecraft's ClickableWidget (class_339): a widget's place and size on its screen.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Where the widget is, as the example's screen listing shows it. */
    public String bounds() {
        return " at " + x + "," + y + " " + width + "x" + height;
    }
}
