// Stand-in for Minecraft's Screen (class_437): a titled screen holding widgets in the order they were added.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_437 {
    protected final class_2561 title;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793 = new class_327();
    private class_310 client;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** Called by the client when the screen is set: size, no widgets, then the screen's own init. */
    public void init(class_310 client, int width, int height) {
        this.client = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** init: the screen adds its widgets here. */
    protected void method_25426() {
    }

    /** addDrawableChild. */
    protected <T extends class_364> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    /** clearChildren. */
    protected void method_37067() {
        children.clear();
    }

    /** The widgets, in the order added. */
    public List<class_364> children() {
        return Collections.unmodifiableList(children);
    }

    /** close: the client shows no screen. */
    public void method_25419() {
        class_310 mc = client != null ? client : class_310.method_1551();
        if (mc != null) {
            mc.method_1507(null);
        }
    }

    /** render: widgets are listed by the client, so nothing is drawn here. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** renderInGameBackground. */
    public void method_52752(class_332 context) {
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }
}
