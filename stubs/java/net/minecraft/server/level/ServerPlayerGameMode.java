// Stand-in for Minecraft: breaking a block as a player, with Fabric API's break events around it.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** BEFORE (false cancels), removal, tool wear, drops when the player may harvest, AFTER. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        // Unlike the game, there is no check for adventure or spectator mode here, so those
        // players can still break blocks.
        if (state.isAir() || (!player.isCreative() && state.getDestroySpeed(level, pos) < 0)) return false;
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, null)) return false;
        ItemStack tool = player.getMainHandItem();
        boolean harvest = player.hasCorrectToolForDrops(state);
        level.removeBlock(pos, false);
        if (!player.isCreative()) {
            Tool component = tool.get(DataComponents.TOOL);
            if (component != null && state.getDestroySpeed(level, pos) != 0) tool.hurtAndBreak(component.damagePerBlock());
            if (harvest) Block.dropResources(state, level, pos);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, null);
        return true;
    }
}
