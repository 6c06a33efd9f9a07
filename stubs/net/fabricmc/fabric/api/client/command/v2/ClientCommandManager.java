// Stand-in for Fabric API's client command manager: the builders, the client dispatcher, and the
// part that runs a typed command when its first word is a client command.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_310;
import net.minecraft.class_2561;

public final class ClientCommandManager {
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

    private ClientCommandManager() {
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return DISPATCHER;
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs command (without its slash) when its first word is a client command, with a syntax
     * error coming back as a chat line; false when the command is not the client's.
     */
    public static boolean executeCommand(String command) {
        if (DISPATCHER.getRoot().getChild(command.split(" ", 2)[0]) == null) {
            return false;
        }
        FabricClientCommandSource source = new FabricClientCommandSource(class_310.method_1551());
        try {
            DISPATCHER.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendError(class_2561.method_43470(exception.getMessage()));
        }
        return true;
    }
}
