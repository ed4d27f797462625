// Stand-in for Minecraft's TextRenderer (class_327): measures text only, 6 pixels per character.
package net.minecraft;

public class class_327 {
    public int width(String text) {
        // Every character is 6 wide here; Minecraft measures each glyph.
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }
}
