// Stand-in for the game client: the current screen, the text renderer, the keyboard, the joined
// server, chat lines, and a console loop that plays the client from standard input, one line at a
// time: open, type TEXT, key NAME (modifiers joined with +), clipboard TEXT, server ADDRESS,
// singleplayer. After each line it prints the open screen and what its render drew.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    private class_642 server;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_642 method_1558() {
        return server;
    }

    public boolean method_1542() {
        return server == null;
    }

    /** The old screen is removed first; the new one is initialized once it is current. */
    public void setScreen(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25426();
        }
    }

    public void addChatLine(class_2561 text) {
        System.out.println("[chat] " + text.getString());
    }

    /** A client command runs here; any other command goes to the server. */
    public void sendCommand(String command) {
        if (!ClientCommandManager.executeCommand(command)) {
            sendToServer("/" + command);
        }
    }

    /** The server stand-in: it prints what it receives. */
    public void sendToServer(String message) {
        System.out.println("[server] " + message);
    }

    public void runConsole(BufferedReader input) throws IOException {
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] parts = line.split(" ", 2);
            String argument = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "open" -> setScreen(new class_408());
                case "type" -> argument.codePoints().forEach(codepoint -> {
                    if (field_1755 instanceof class_408 chat) {
                        chat.field_2382.method_25400(new class_11905(codepoint, 0));
                    }
                });
                case "key" -> {
                    class_11908 key;
                    try {
                        key = parseKey(argument);
                    } catch (IllegalArgumentException exception) {
                        System.out.println("[console] " + exception.getMessage());
                        break;
                    }
                    if (field_1755 != null) {
                        field_1755.method_25404(key);
                    }
                }
                case "clipboard" -> field_1774.setClipboard(argument);
                case "server" -> {
                    setScreen(null);
                    server = new class_642(argument);
                }
                case "singleplayer" -> {
                    setScreen(null);
                    server = null;
                }
                default -> {
                    if (!line.isBlank()) {
                        System.out.println("[console] unknown input: " + line);
                    }
                }
            }
            printScreen();
        }
    }

    private void printScreen() {
        if (!(field_1755 instanceof class_408 chat)) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + chat.describe());
        class_332 context = new class_332();
        chat.method_25394(context, 0, 0, 0f);
        context.drawn.forEach(drawn -> System.out.println("[draw] " + drawn));
    }

    /** NAME is a key (a-z, 0-9, period, enter, ...), after any of ctrl+, alt+ and shift+. */
    static class_11908 parseKey(String name) {
        int modifiers = 0;
        String[] parts = name.toLowerCase().split("\\+");
        for (int index = 0; index < parts.length - 1; index++) {
            modifiers |= switch (parts[index]) {
                case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
                case "alt" -> GLFW.GLFW_MOD_ALT;
                case "shift" -> GLFW.GLFW_MOD_SHIFT;
                default -> throw new IllegalArgumentException("unknown modifier: " + parts[index]);
            };
        }
        String key = parts[parts.length - 1];
        int code = switch (key) {
            case "period" -> GLFW.GLFW_KEY_PERIOD;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "insert" -> GLFW.GLFW_KEY_INSERT;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            default -> {
                if (key.length() != 1 || !Character.isLetterOrDigit(key.charAt(0))) {
                    throw new IllegalArgumentException("unknown key: " + key);
                }
                // GLFW's codes for letters and digits are their upper-case ASCII values.
                yield Character.toUpperCase(key.charAt(0));
            }
        };
        return new class_11908(code, 0, modifiers);
    }
}
