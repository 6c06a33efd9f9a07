// Stand-in for the game's keyboard handler: only the clipboard, which the console's
// `clipboard TEXT` sets.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    public String method_1460() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }
}
