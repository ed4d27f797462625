// Stand-in for Minecraft's TextFieldWidget (class_342): a text box at a position, with a maximum length and a placeholder.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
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
}
