// Stand-in for Minecraft's TextFieldWidget (class_342): a text box at a position, with a maximum length and a placeholder.
package net.minecraft;

public class class_342 implements class_364 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** setText: cut to the maximum length. */
    public void method_1852(String text) {
        String value = text == null ? "" : text;
        this.text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    /** setMaxLength: the current text is cut to it. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
    }

    /** setPlaceholder: shown while the box is empty. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public class_2561 getPlaceholder() {
        return placeholder;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
