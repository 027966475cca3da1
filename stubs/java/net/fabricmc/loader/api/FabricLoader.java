// Stand-in for Fabric Loader: config directory, loaded mods and entrypoints, read from the
// fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();
    private final Map<String, Object> entrypointInstances = new HashMap<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Fabric Loader puts config under its game directory; here that directory is the
     * fabric.gameDir property, or the working directory when it is unset.
     */
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath().resolve("config");
    }

    public boolean isModLoaded(String id) {
        for (JsonObject mod : mods) {
            if (mod.has("id") && mod.get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            // Entries must be plain class names here; Fabric Loader also accepts objects with an
            // adapter and a value.
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                String className = entry.getAsString();
                Object instance = entrypointInstances.get(className);
                if (instance == null) {
                    instance = create(className);
                    entrypointInstances.put(className, instance);
                }
                result.add(type.cast(instance));
            }
        }
        return result;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className, true, FabricLoader.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
