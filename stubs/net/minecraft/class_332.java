// Stand-in for the game's draw context: a fixed scaled screen size; it keeps the strings drawn so
// the console can print them, and draws no rectangles.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;

    public final List<String> drawn = new ArrayList<>();

    public int method_51421() {
        return WIDTH;
    }

    public int method_51443() {
        return HEIGHT;
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        drawn.add(x + "," + y + " \"" + text + "\"");
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }
}
