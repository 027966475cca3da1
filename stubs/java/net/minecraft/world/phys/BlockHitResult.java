// Stand-in for Minecraft: a ray hit on a block, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public final class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(BlockPos pos, boolean miss) {
        this.pos = pos;
        this.miss = miss;
    }

    public BlockPos getBlockPos() { return pos; }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
