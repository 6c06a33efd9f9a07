// Stand-in for Fabric Loader: the game directory (run/ under the working directory unless the
// launcher sets another) and its config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
