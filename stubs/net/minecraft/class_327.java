// Stand-in for the game's text renderer: a fixed width for every character, no glyphs.
package net.minecraft;

public class class_327 {
    public static final int CHARACTER_WIDTH = 6;

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * CHARACTER_WIDTH;
    }

    /** The longest start of text that fits in width: as many code points as whole characters fit. */
    public String method_27523(String text, int width) {
        int fitting = Math.min(text.codePointCount(0, text.length()), Math.max(0, width / CHARACTER_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, fitting));
    }
}
