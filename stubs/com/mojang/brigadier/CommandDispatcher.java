// Stand-in for Brigadier's dispatcher: a tree of registered nodes, and the parse that walks it
// word by word and runs the command on the node where the input ends.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw error("Expected a space", reader);
                }
                reader.skip();
            }
            CommandNode<S> next = null;
            // The first child, in registration order, whose parse returns a value is taken;
            // Brigadier's dispatcher instead weighs the candidates and prefers a matching literal.
            for (CommandNode<S> child : node.getChildren()) {
                int start = reader.getCursor();
                Object value = child.parse(reader);
                if (value != null) {
                    next = child;
                    arguments.put(child.getName(), value);
                    break;
                }
                reader.setCursor(start);
            }
            if (next == null) {
                throw error("Unknown or incomplete command", reader);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw error("Unknown or incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": " + reader.getString());
    }
}
