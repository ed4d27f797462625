// Stand-in for Minecraft's Text (class_2561): a plain string, no styling.
package net.minecraft;

public class class_2561 {
    protected String text;

    protected class_2561(String text) { this.text = text == null ? "" : text; }

    public static class_5250 method_43470(String text) { return new class_5250(text); }

    public String getString() { return text; }

    @Override
    public String toString() { return text; }
}
