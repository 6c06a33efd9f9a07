// Stand-in for the game's text field widget: the text, the cursor and the selection end, an
// optional suggestion drawn after the text, a change listener, typed characters, and its own keys
// (Backspace, Delete, Left, Right, Home, End).
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 {
    private final class_327 renderer;
    private final int x;
    private final int y;
    private String text = "";
    private int cursor;
    private int field_2101;
    private String field_2106;
    private Consumer<String> changedListener = value -> { };

    public class_342(class_327 renderer, int x, int y) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
    }

    public void setChangedListener(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public String method_1882() {
        return text;
    }

    public int method_1881() {
        return cursor;
    }

    /** Sets the text with the cursor at its end, then tells the listener. */
    public void method_1852(String value) {
        text = value;
        cursor = field_2101 = value.length();
        changedListener.accept(text);
    }

    /** Moves the cursor; unless selecting, the selection collapses to it. */
    public void method_1883(int position, boolean selecting) {
        cursor = Math.max(0, Math.min(position, text.length()));
        if (!selecting) {
            field_2101 = cursor;
        }
    }

    public void method_1884(int position) {
        field_2101 = Math.max(0, Math.min(position, text.length()));
    }

    public void method_1887(String suggestion) {
        field_2106 = suggestion;
    }

    public boolean method_25400(class_11905 input) {
        write(input.method_74226());
        return true;
    }

    public boolean method_25404(class_11908 input) {
        boolean shift = input.method_74239();
        switch (input.comp_4795()) {
            case GLFW.GLFW_KEY_BACKSPACE -> erase(-1);
            case GLFW.GLFW_KEY_DELETE -> erase(1);
            case GLFW.GLFW_KEY_LEFT -> method_1883(step(-1), shift);
            case GLFW.GLFW_KEY_RIGHT -> method_1883(step(1), shift);
            case GLFW.GLFW_KEY_HOME -> method_1883(0, shift);
            case GLFW.GLFW_KEY_END -> method_1883(text.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(renderer, text, x, y, 0xFFE0E0E0);
        if (field_2106 != null) {
            context.method_25303(renderer, field_2106, x + renderer.method_1727(text), y, 0xFF808080);
        }
    }

    /** What the console prints of the field. */
    public String describe() {
        return "\"" + text + "\" cursor " + cursor + (field_2101 == cursor ? "" : " selection " + field_2101);
    }

    /** Replaces the selection (or nothing, at the cursor) with value. */
    private void write(String value) {
        int start = Math.min(cursor, field_2101);
        int end = Math.max(cursor, field_2101);
        text = text.substring(0, start) + value + text.substring(end);
        cursor = field_2101 = start + value.length();
        changedListener.accept(text);
    }

    private void erase(int direction) {
        if (cursor == field_2101) {
            field_2101 = step(direction);
        }
        write("");
    }

    /** The cursor moved one code point that way, kept inside the text. */
    private int step(int direction) {
        if (direction < 0) {
            return cursor == 0 ? 0 : text.offsetByCodePoints(cursor, -1);
        }
        return cursor == text.length() ? cursor : text.offsetByCodePoints(cursor, 1);
    }
}
