// Stand-in for Minecraft: the enchantments on a stack and their levels.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    private final Map<Holder<Enchantment>, Integer> levels = new HashMap<>();

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

    public void set(Holder<Enchantment> enchantment, int level) { levels.put(enchantment, level); }

    public void putAll(ItemEnchantments other) { levels.putAll(other.levels); }
}
