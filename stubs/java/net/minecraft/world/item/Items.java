// Stand-in for Minecraft: the items that are not block items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.component.Tool;

public final class Items {
    public static final Item AIR = register("air", new Item(0, null));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item(0, null));
    /**
     * Unlike the game's, these tools have no tier: a wooden pickaxe harvests every
     * pickaxe-mineable block.
     */
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item(59, new Tool(BlockTags.MINEABLE_WITH_PICKAXE, 2f, 1)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(250, new Tool(BlockTags.MINEABLE_WITH_PICKAXE, 6f, 1)));
    public static final Item IRON_AXE = register("iron_axe", new Item(250, new Tool(BlockTags.MINEABLE_WITH_AXE, 6f, 1)));
    public static final Item IRON_HOE = register("iron_hoe", new Item(250, new Tool(BlockTags.MINEABLE_WITH_HOE, 6f, 1)));

    private Items() {}

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
