package com.drabenix.exothermbutveinminer.client;

import com.drabenix.exothermbutveinminer.ChainBreaker;
import com.drabenix.exothermbutveinminer.Config;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Outlines the looked-at block and the blocks a break there would chain or tunnel, while the
 * Outline setting is on. The set is worked out once per client tick and drawn every frame.
 */
@Environment(EnvType.CLIENT)
public final class VeinPreview {
    /** The looked-at block first, then the blocks that would go with it; empty when nothing shows. */
    private static List<BlockPos> shown = List.of();

    private VeinPreview() {}

    public static void register() {
        // Recomputed at the end of each tick. The whole list is replaced and never changed in
        // place, so render always reads a complete one.
        ClientTickEvents.END_CLIENT_TICK.register(client -> shown = collect(client));
        LevelRenderEvents.END_MAIN.register(VeinPreview::render);
    }

    private static List<BlockPos> collect(Minecraft client) {
        if (!Config.previewHighlightEnabled || client.player == null || client.level == null) return List.of();
        if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return List.of();
        Player player = client.player;
        Level level = client.level;
        BlockPos origin = hit.getBlockPos();
        BlockState state = level.getBlockState(origin);
        ItemStack tool = player.getMainHandItem();
        boolean sneaking = player.isShiftKeyDown();
        // The break handler's gates: no chain from a sapling, an unripe crop or plant, or a
        // multiblock part, and an empty hand only chains leaves. The claim guard's chunk limit
        // applies below; spawn protection is the server's own and is not shown.
        if (state.getBlock() instanceof SaplingBlock || (ChainBreaker.isCrop(state) && !ChainBreaker.isMatureCrop(state))
                || (ChainBreaker.isVerticalPlant(state) && !ChainBreaker.isMatureVerticalPlant(state))
                || ChainBreaker.isMultiblock(state)) return List.of();
        Set<BlockPos> found = new HashSet<>();
        // Logs chain even though isVeinable rejects them, and an empty hand only chains leaves.
        if (Config.shouldChain(sneaking) && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state))
                && (!tool.isEmpty() || ChainBreaker.isLeaves(state)) && ChainBreaker.hasCorrectTool(state, tool)) {
            Set<BlockPos> chain = ChainBreaker.isLog(state)
                    ? ChainBreaker.collectTree(level, origin, state)
                    : ChainBreaker.collectVein(level, origin, state);
            // Blocks the tool cannot harvest are dropped from the chain.
            found.addAll(ChainBreaker.filterByTool(level, chain, tool));
        }
        // A tunnel can add to a chain in the same break; the set drops the overlap.
        if (Config.shouldTunnel(sneaking) && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                && !(state.getBlock() instanceof EntityBlock) && !tool.isEmpty()) {
            found.addAll(ChainBreaker.collectTunnel(level, origin, player, tool));
        }
        if (Config.noChainInClaimEnabled) {
            // x >> 4 is the floored chunk coordinate: x 17 gives 1 and x -1 gives -1. Only blocks
            // in the origin's chunk remain.
            found.removeIf(p -> (p.getX() >> 4) != (origin.getX() >> 4) || (p.getZ() >> 4) != (origin.getZ() >> 4));
        }
        List<BlockPos> ordered = new ArrayList<>(found);
        // Nearest first, so a durability cut drops the farthest blocks.
        ordered.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        // With nothing beyond the origin, no outline is drawn, not even for the looked-at block.
        if (ordered.isEmpty()) return List.of();
        List<BlockPos> out = new ArrayList<>(ordered.size() + 1);
        out.add(origin);
        out.addAll(ordered);
        return out;
    }

    private static void render(LevelRenderContext context) {
        // Rechecked every frame, so turning the setting off hides the outline before the next
        // tick.
        if (!Config.previewHighlightEnabled || shown.isEmpty()) return;
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        VertexConsumer buffer = context.bufferSource().getBuffer(RenderTypes.lines());
        for (BlockPos p : shown) {
            // Boxes are shifted by the camera position because the lines are drawn relative to the
            // camera.
            AABB box = new AABB(p).move(-camera.x, -camera.y, -camera.z);
            // Colour as red, green, blue, alpha.
            ShapeRenderer.renderLineBox(context.poseStack().last(), buffer, box, 1.0f, 0.85f, 0.2f, 1.0f);
        }
    }
}
