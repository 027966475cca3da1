// Stand-in for Minecraft: the data-driven registries of a level (here only enchantments).
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();
    private final Registry<Enchantment> enchantments = new Registry<>();

    private RegistryAccess() {
        // Only fortune and silk touch are registered, so any other enchantment key fails in
        // getOrThrow.
        enchantments.register(Enchantments.FORTUNE.location(), new Enchantment());
        enchantments.register(Enchantments.SILK_TOUCH.location(), new Enchantment());
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        if (key.equals(Registries.ENCHANTMENT)) return (Registry<T>) enchantments;
        throw new IllegalStateException("Missing registry " + key);
    }
}
