package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for Fabric Loader's API: config/ under the game's folder (system property standin.gameDir, else here). */
public interface FabricLoader {
    Path getConfigDir();

    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty("standin.gameDir", "")).resolve("config");
    }
}
