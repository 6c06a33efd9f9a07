// Stand-in for the loader's launch (Fabric Loader is not served): reads fabric.mod.json, applies
// its mixin configs with the real Mixin through a transforming class loader, then hands over to
// ClientStart inside that loader. A failed start prints the error and exits non-zero, as the game
// would crash. Usage: Launcher [--gameDir DIR], console input on standard input.
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Path gameDir = Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "run");

        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(Path.of(entry).toUri().toURL());
        }
        TransformingClassLoader loader = new TransformingClassLoader(classPath.toArray(URL[]::new), Launcher.class.getClassLoader());
        MixinServiceLauncher.loader = loader;

        JsonObject mod;
        try (var reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Each mixins entry must be a plain string here, since getAsString throws on an object,
        // while Fabric Loader also accepts objects naming a config and an environment.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinServiceLauncher.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        loader.transformer = ((MixinServiceLauncher) org.spongepowered.asm.service.MixinService.getService())
                .internal(IMixinTransformerFactory.class).createTransformer();

        List<String> entrypoints = new ArrayList<>();
        // Only client entrypoints written as plain class names are read here, while Fabric Loader
        // also accepts adapter objects and runs main entrypoints first.
        mod.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(entry -> entrypoints.add(entry.getAsString()));
        try {
            loader.loadClass("net.fabricmc.loader.impl.ClientStart")
                    .getMethod("run", Path.class, List.class, BufferedReader.class)
                    .invoke(null, gameDir, entrypoints, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } catch (InvocationTargetException exception) {
            System.out.flush();
            System.err.println("The game crashed:");
            exception.getCause().printStackTrace();
            System.exit(1);
        }
    }
}
