// Stand-in for Minecraft: the mining tool component of an item.
package net.minecraft.world.item.component;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(TagKey<Block> mineable, float speed, int damagePerBlock) {
    /**
     * No tier check, unlike Minecraft.
     */
    public boolean isCorrectForDrops(BlockState state) { return state.is(mineable); }

    public float getMiningSpeed(BlockState state) { return state.is(mineable) ? speed : 1f; }
}
