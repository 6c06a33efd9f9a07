// Stand-in for Brigadier's string arguments: word() takes the next word, greedyString() the rest of
// the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // word() here reads up to the next space; Brigadier's word() stops at any character other
        // than letters, digits, _, -, . and +.
        String value = greedy ? reader.getRemaining() : reader.readUnquotedString();
        if (greedy) {
            reader.setCursor(reader.getString().length());
        }
        if (value.isEmpty()) {
            throw new CommandSyntaxException("Expected " + (greedy ? "text" : "a word") + " at position "
                    + reader.getCursor() + ": " + reader.getString());
        }
        return value;
    }
}
