/*
 * Lowers a block state's per-tick destroy progress at the return of getDestroyProgress, so one
 * block breaks over the time computed for its whole chain or tunnel. Crops, vertical plants, sugar
 * cane and multiblocks keep vanilla speed. While ChainHardness.isComputing() is true the vanilla
 * value passes through, so the chain-time calculation sees unscaled progress.
 */
package com.drabenix.exothermbutveinminer.mixin;

import com.drabenix.exothermbutveinminer.ChainBreaker;
import com.drabenix.exothermbutveinminer.ChainHardness;
import com.drabenix.exothermbutveinminer.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scales the per-block destroy progress to the whole-chain break time.
 *
 * When chaining or tunnelling applies, {@code BlockStateBase.getDestroyProgress}
 * is capped at {@code 1 / combinedChainTicks}.
 */
@Mixin(value = BlockBehaviour.BlockStateBase.class, remap = false)
public abstract class DestroyProgressMixin {

    @Inject(method = "getDestroyProgress", at = @At("RETURN"), cancellable = true)
    private void exotherm$scaleToChain(Player player, BlockGetter level, BlockPos pos,
                                       CallbackInfoReturnable<Float> cir) {
        float vanilla = cir.getReturnValue();
        // Zero or negative progress, a missing player, or a chain computation already in progress
        // leaves the vanilla value untouched.
        if (vanilla <= 0.0F || player == null || ChainHardness.isComputing()) return;
        if (!(level instanceof Level realLevel)) return;

        BlockState state = (BlockState)(Object) this;
        if (ChainBreaker.isMatureCrop(state) || ChainBreaker.isVerticalPlant(state)
                || ChainBreaker.isCrop(state) || ChainBreaker.isSugarCane(state)) return;
        if (ChainBreaker.isMultiblock(state)) return;

        boolean sneaking = player.isShiftKeyDown();
        // Chaining needs scaling enabled, a non-empty main hand holding the correct tool, and a
        // log or veinable block. Tunnelling skips logs, leaves and block entities.
        boolean wantChain = Config.hardnessScalingEnabled && Config.shouldChain(sneaking)
                && !player.getMainHandItem().isEmpty()
                && ChainBreaker.hasCorrectTool(state, player.getMainHandItem())
                && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state));
        boolean wantTunnel = Config.hardnessScalingEnabled && Config.shouldTunnel(sneaking)
                && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                && !(state.getBlock() instanceof EntityBlock) && !player.getMainHandItem().isEmpty();
        if (!wantChain && !wantTunnel) return;

        float chainTicks = ChainHardness.combinedChainTicks(realLevel, pos, state, player);
        // A non-positive total would make 1 / chainTicks infinite or negative.
        if (chainTicks <= 0.0F) return;
        // Example: vanilla 0.05 (20 ticks) with a 100-tick chain gives min(0.05, 0.01) = 0.01, so
        // the block takes 100 ticks. Using min means scaling never speeds breaking up.
        cir.setReturnValue(Math.min(vanilla, 1.0F / chainTicks));
    }
}
