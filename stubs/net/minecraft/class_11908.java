// Stand-in for the game's key input: a GLFW key code, its scancode and the held modifiers.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Answers key checks from the GLFW code and modifier bits; Enter also matches keypad Enter, and
 * paste needs Ctrl as the only modifier.
 */
public record class_11908(int comp_4795, int scancode, int modifiers) {
    public boolean method_74240() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public boolean method_74238() {
        return (modifiers & GLFW.GLFW_MOD_ALT) != 0;
    }

    public boolean method_74239() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean method_74230() {
        return comp_4795 == GLFW.GLFW_KEY_ENTER || comp_4795 == GLFW.GLFW_KEY_KP_ENTER;
    }

    public boolean method_74231() {
        return comp_4795 == GLFW.GLFW_KEY_ESCAPE;
    }

    public boolean method_74232() {
        return comp_4795 == GLFW.GLFW_KEY_LEFT;
    }

    public boolean method_74233() {
        return comp_4795 == GLFW.GLFW_KEY_RIGHT;
    }

    public boolean method_74234() {
        return comp_4795 == GLFW.GLFW_KEY_UP;
    }

    public boolean method_74235() {
        return comp_4795 == GLFW.GLFW_KEY_DOWN;
    }

    public boolean method_74236() {
        return comp_4795 == GLFW.GLFW_KEY_TAB;
    }

    /** Ctrl-V alone. */
    public boolean method_74243() {
        return comp_4795 == GLFW.GLFW_KEY_V && modifiers == GLFW.GLFW_MOD_CONTROL;
    }
}
