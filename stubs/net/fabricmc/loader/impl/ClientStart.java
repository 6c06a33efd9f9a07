// Part of the launcher stand-in, loaded through the transforming class loader: sets the game
// directory, creates the client entrypoints and initializes them, fires the client command
// registration once, then plays the client from the console in singleplayer.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class ClientStart {
    private ClientStart() {
    }

    public static void run(Path gameDir, List<String> entrypoints, BufferedReader input) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        class_310 client = new class_310();
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(ClientCommandManager.getActiveDispatcher(), null);
        client.runConsole(input);
    }
}
