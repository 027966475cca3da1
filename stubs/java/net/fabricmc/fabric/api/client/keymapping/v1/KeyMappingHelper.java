// Stand-in for Fabric API: registers a mod's key mapping with the game.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final Set<String> REGISTERED = new HashSet<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (!REGISTERED.add(mapping.getName())) throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
        return mapping;
    }
}
