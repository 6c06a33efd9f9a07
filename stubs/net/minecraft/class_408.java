// Stand-in for the game's chat screen: the chat field and the command suggestor, with the vanilla
// keys (Enter sends and closes, Escape closes the suggestion list or the screen, Tab opens the
// list; other keys go to the field).
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    class_4717 field_21616;

    @Override
    protected void method_25426() {
        field_21616 = new class_4717();
        field_2382 = new class_342(class_310.method_1551().field_1772, 4, class_332.HEIGHT - 12);
        field_2382.setChangedListener(this::method_23945);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.method_74231()) {
            if (field_21616.method_53867()) {
                field_21616.hide();
            } else {
                class_310.method_1551().setScreen(null);
            }
            return true;
        }
        if (input.method_74230()) {
            method_44056(field_2382.method_1882(), true);
            class_310.method_1551().setScreen(null);
            return true;
        }
        if (input.method_74236()) {
            field_21616.show(field_2382.method_1882());
            return true;
        }
        return field_2382.method_25404(input);
    }

    public void method_23945(String value) {
        if (!value.startsWith("/")) {
            field_21616.hide();
        }
    }

    /** A line starting with a slash is a command, anything else a chat message; blank is dropped. */
    public void method_44056(String message, boolean addToHistory) {
        String line = message.trim();
        if (line.startsWith("/")) {
            class_310.method_1551().sendCommand(line.substring(1));
        } else if (!line.isEmpty()) {
            class_310.method_1551().sendToServer(line);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        field_2382.method_48579(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25432() {
        field_21616.hide();
    }

    /** What the console prints of the screen. */
    public String describe() {
        return "chat field " + field_2382.describe() + (field_21616.method_53867() ? " suggestions open" : "");
    }
}
