// Stand-in for Minecraft: a block type, with its id, name, item and drops.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    /** Set when the block is registered; air has none. */
    Item item;

    public Block(Properties properties) {
        super(properties);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public Item asItem() { return item == null ? Items.AIR : item; }

    public Component getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /** Drops the block's item and its experience where it stood. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        Block block = state.getBlock();
        // The block's own item always drops here, where the game rolls the block's loot table for
        // its drops.
        if (block.asItem() != Items.AIR) popResource(level, pos, new ItemStack(block.asItem()));
        int xp = block.properties.experience();
        // The amount is fixed, where the game's ore blocks give a random amount from a range.
        if (xp > 0) level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, xp));
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The stack appears at a fixed spot, where the game adds a random offset.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, stack));
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
