// Stand-in for Fabric API: the events around a player breaking a block.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only BEFORE and AFTER here; Fabric API also has CANCELED, fired when a BEFORE listener stops the
 * break.
 */
public final class PlayerBlockBreakEvents {
    /** Any listener returning false cancels the break. */
    public static final Event<Before> BEFORE = new Event<>(listeners -> (level, player, pos, state, be) -> {
        for (Before l : listeners) if (!l.beforeBlockBreak(level, player, pos, state, be)) return false;
        return true;
    });

    public static final Event<After> AFTER = new Event<>(listeners -> (level, player, pos, state, be) -> {
        for (After l : listeners) l.afterBlockBreak(level, player, pos, state, be);
    });

    private PlayerBlockBreakEvents() {}

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
