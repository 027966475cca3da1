// Stand-in for Minecraft: the world border, centred on 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * Fixed size and centre; Minecraft's border can be moved and resized.
 */
public final class WorldBorder {
    private static final double SIZE = 59999968;

    public boolean isWithinBounds(BlockPos pos) {
        double half = SIZE / 2;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
