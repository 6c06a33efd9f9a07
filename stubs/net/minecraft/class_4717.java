// Stand-in for the chat screen's command suggestor: only whether its list is open. Tab opens it
// on a command; Escape or a line that is no longer a command closes it.
package net.minecraft;

public class class_4717 {
    private boolean open;

    public boolean method_53867() {
        return open;
    }

    public void show(String text) {
        open = text.startsWith("/");
    }

    public void hide() {
        open = false;
    }
}
