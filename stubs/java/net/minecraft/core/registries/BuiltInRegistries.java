// Stand-in for Minecraft: the built-in block and item registries, filled by Blocks and Items.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        // Bootstrap: the registries are full as soon as anyone looks at them.
        Object[] bootstrap = {Blocks.AIR, Items.AIR};
    }

    private BuiltInRegistries() {}
}
