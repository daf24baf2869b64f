// Stand-in for Fabric Loader itself: reads the class path's fabric.mod.json files, runs their entrypoints
// and serves FabricLoader.getInstance(). Mixins are applied by MixinAgent.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class StandInLoader implements FabricLoader {
    public static final StandInLoader INSTANCE = new StandInLoader();

    private static List<JsonObject> mods;
    private static Path gameDir = Path.of("run");
    private static boolean launched;

    private StandInLoader() {
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public static Path getGameDir() {
        return gameDir;
    }

    /** Calls every mod's "main" entrypoints, then every "client" one; later calls do nothing. */
    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods()) {
                for (String className : strings(mod.getAsJsonObject("entrypoints"), kind, "value")) {
                    Object entrypoint;
                    try {
                        // Only a class with a no-argument constructor works here, and any
                        // "adapter" field is ignored. Fabric's default language adapter also
                        // accepts Class::member values, which Class.forName cannot load here.
                        entrypoint = Class.forName(className).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create entrypoint " + className, e);
                    }
                    if (kind.equals("main")) ((ModInitializer) entrypoint).onInitialize();
                    else ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
    }

    /** Every fabric.mod.json on the class path, parsed once. */
    static synchronized List<JsonObject> mods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                // Only fabric.mod.json files that the system class loader can see are read. Fabric
                // Loader also finds mods in the mods folder and in nested jars.
                for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(in).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mods = found;
        }
        return mods;
    }

    /** The entries of array {@code key} in {@code obj}: plain strings, or objects whose {@code field} holds the string. */
    static List<String> strings(JsonObject obj, String key, String field) {
        List<String> out = new ArrayList<>();
        if (obj != null && obj.has(key)) {
            for (JsonElement e : obj.getAsJsonArray(key)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString());
            }
        }
        return out;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return mods().stream()
            .filter(mod -> id.equals(mod.get("id").getAsString()))
            .findFirst()
            .map(mod -> {
                String version = mod.get("version").getAsString();
                // container -> metadata -> version, each a one-method interface
                return () -> () -> () -> version;
            });
    }
}
