// Stand-in for Minecraft's DrawContext (class_332): records each string drawn, in order, instead of drawing.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_332 {
    private final List<String> texts = new ArrayList<>();

    /** drawCenteredTextWithShadow: text centred on centerX. */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        texts.add(text);
    }

    /** drawTextWithShadow: returns the x just after the text. */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        texts.add(text);
        return x + textRenderer.width(text);
    }

    public List<String> texts() {
        return Collections.unmodifiableList(texts);
    }
}
