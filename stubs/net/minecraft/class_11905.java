// Stand-in for the game's typed-character input.
package net.minecraft;

public record class_11905(int codepoint, int modifiers) {
    public String method_74226() {
        return Character.toString(codepoint);
    }
}
