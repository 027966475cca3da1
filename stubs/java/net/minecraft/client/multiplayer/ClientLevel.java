// Stand-in for Minecraft: the client's view of a level; here it reads the blocks of the server level it shows.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level shown;

    public ClientLevel(Level shown) {
        this.shown = shown;
    }

    @Override public boolean isClientSide() { return true; }

    /**
     * Reads the server level directly, unlike Minecraft's, which keeps the chunks sent to it.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return shown.getBlockState(pos); }
}
