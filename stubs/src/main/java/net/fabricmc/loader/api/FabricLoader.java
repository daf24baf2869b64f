// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader, served by StandInLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    /** The game directory's "config" folder, created when missing. */
    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);
}
