// Stand-in for Minecraft: an item type, with its durability and mining tool component.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.Tool;

public class Item {
    final int maxDamage;
    final Tool tool;

    public Item(int maxDamage, Tool tool) {
        this.maxDamage = maxDamage;
        this.tool = tool;
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
