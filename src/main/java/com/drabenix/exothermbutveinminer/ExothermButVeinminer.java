/*
 * Turns one survival block break on the server into a staged chain of further breaks: tree
 * felling, veins, tunnels and farm harvests. The before-break event snapshots the held tool. The
 * after-break event collects candidate positions and filters them by location, permission, tool
 * and durability, then claims and queues them per level. An end-of-tick handler breaks due entries
 * as the player within a per-level budget. Only once a level's queue is empty does it run leaf
 * removal and replanting for finished trees and farms, and a separate tick handler drains queued
 * leaves in bounded batches.
 */
package com.drabenix.exothermbutveinminer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps all pending work in instance maps. The event and tick handlers registered in onInitialize
 * are bound to this instance, so they all read and write the same state.
 */
public final class ExothermButVeinminer implements ModInitializer {
    public static final String MOD_ID = "exothermbutveinminer";
    public static final Logger LOGGER = LoggerFactory.getLogger("EXOTHERM-BUT-VEINMINER");

    /** Blocks claimed for breaking per level, actions bail if target is in here. */
    private final Map<Level, Set<BlockPos>> inProgress = new WeakHashMap<>();

    /** Tool snapshot taken on break start, used once the block is broken. The live main-hand item may
     *  already have lost durability by then. */
    private final Map<ServerPlayer, ItemStack> preBreakTool = new WeakHashMap<>();

    private static final int WAVE_INTERVAL = 1;
    /**
     * Caps how many leaf blocks tickLeafDecay actually removes per level each tick; positions that
     * are no longer non-persistent leaves are polled without counting against it.
     */
    private static final int LEAVES_PER_TICK = 64;
    /**
     * Per-level, per-tick cap on wave entries handled in tickVeinWave; skipped, dropped and failed
     * breaks use it up as well as successful ones.
     */
    private static final int WAVE_BREAKS_PER_TICK = 20;
    /**
     * Compared with the squared distance from the player to the block centre, so the reach limit
     * is 128 blocks without taking a square root.
     */
    private static final double WAVE_MAX_PLAYER_DIST_SQR = 128.0 * 128.0; // 128^2
    /**
     * Creates the claim set for a level on first use. queueWave adds to it, and tickVeinWave
     * removes each position when its entry is broken, skipped or dropped.
     */
    private Set<BlockPos> progressSet(Level level) {
        return inProgress.computeIfAbsent(level, k -> new HashSet<>());
    }

    /**
     * Read-only check that never creates a set, so an untouched level answers false without adding
     * a map entry.
     */
    private boolean isInProgress(Level level, BlockPos pos) {
        Set<BlockPos> s = inProgress.get(level);
        return s != null && s.contains(pos);
    }

    /**
     * Per-level work queues filled by the break handlers and drained by the tick handlers; the
     * weak keys let a level's queues go once nothing else refers to that level.
     */
    private final Map<Level, List<VeinWaveEntry>> pendingVein = new WeakHashMap<>();
    private final Map<Level, List<PendingTree>> pendingTree = new WeakHashMap<>();
    private final Map<Level, List<PendingFarm>> pendingFarm = new WeakHashMap<>();
    private final Map<Level, Queue<BlockPos>> pendingLeaves = new WeakHashMap<>();

    /** Which replant runs once a farm harvest finishes. */
    private enum FarmKind { CROP, CANE, COCOA, WART, CHORUS_FLOWER }

    /** Blocks that will break at the given tick, target claim freed when they break. */
    private record VeinWaveEntry(BlockPos pos, BlockState state, long tick, ServerPlayer player, Item toolItem, int fortune, int silk) {}

    /** A felled tree waiting for its log wave to drain before leaf decay and replanting. */
    private record PendingTree(Set<BlockPos> felled, BlockState logState, ServerPlayer player, long tick) {}

    /**
     * A finished farm harvest. harvested holds the origin plus the queued positions, except for
     * sugar cane, which replants from origin and originWasBase alone, and tick is the earliest
     * game time the replant may run.
     */
    private record PendingFarm(Set<BlockPos> harvested, BlockState originState, BlockPos origin,
                               boolean originWasBase, FarmKind kind, ServerPlayer player, long tick) {}


    /**
     * Gate for each wave entry and for tree and farm completion: the player must still be
     * connected, alive, in the same level and within reach of the block centre. Any exception
     * counts as invalid, so the work is dropped rather than retried.
     */
    private static boolean wavePlayerValid(ServerPlayer player, Level level, BlockPos pos) {
        try {
            if (player.hasDisconnected() || !player.isAlive() || player.isDeadOrDying()) return false;
            if (player.level() != level) return false;
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= WAVE_MAX_PLAYER_DIST_SQR;
        } catch (Throwable ignore) { return false; }
    }

    @Override
    public void onInitialize() {
        // Loads configuration first, since every handler registered below reads Config fields.
        Config.load();
        ConfigSync.registerCommon();

        // Each joining player is sent the config; a failure to register this hook is swallowed so
        // the break and tick handlers below still get registered.
        try {
            ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
                ConfigSync.sendTo(handler.getPlayer());
            });
        } catch (Throwable ignored) {}

        // BEFORE may cancel a break by returning false; AFTER only runs for breaks that went
        // ahead.
        PlayerBlockBreakEvents.BEFORE.register(this::onBlockBreakStarting);
        PlayerBlockBreakEvents.AFTER.register(this::onBlockBroken);
        ServerTickEvents.END_SERVER_TICK.register(PickupBoost::tick);
        // tickVeinWave is registered before tickLeafDecay, so leaves it queues for a finished tree
        // can start draining in the same server tick.
        ServerTickEvents.END_SERVER_TICK.register(this::tickVeinWave);
        ServerTickEvents.END_SERVER_TICK.register(this::tickLeafDecay);
        LOGGER.info("[EXOTHERM-BUT-VEINMINER] loaded, break a log, vein, crop, or cane to chain it");
    }

    /**
     * Returns true to let the break proceed. Apart from taking the tool snapshot, it only cancels
     * a break that would chain while the tool sits on its last point of durability. Wave breaks
     * also pass through here, since this method does not consult the claim set.
     */
    private boolean onBlockBreakStarting(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Creative, spectator and client-side breaks are left alone and take no snapshot.
        if (player.isCreative() || player.isSpectator()) return true;
        if (level.isClientSide()) return true;
        if (!(player instanceof ServerPlayer serverPlayer)) return true;
        boolean sneaking = serverPlayer.isShiftKeyDown();
        boolean chain = Config.shouldChain(sneaking);
        boolean tunnel = Config.shouldTunnel(sneaking);
        // With neither mode active for this sneak state, nothing is recorded and the break
        // proceeds.
        if (!chain && !tunnel) return true;
        // Snapshot the tool before it takes any damage, so the broken event can read
        // what it really swung with.
        preBreakTool.put(serverPlayer, serverPlayer.getMainHandItem().copy());
        // The snapshot above is a copy, so later damage to the live stack does not change it; hand
        // is the live stack used for the durability test.
        ItemStack hand = serverPlayer.getMainHandItem();
        if (VeinTrace.ENABLED) VeinTrace.log("start " + state.getBlock().getName().getString()
                + " tool=" + VeinTrace.tool(hand) + " chain=" + chain + " tunnel=" + tunnel);
        // Cancel a chaining break when the next hit would break the tool.
        if (!hand.isDamageableItem()) return true;
        // Proceeds while one more point of damage stays below the maximum. With max 250, damage
        // 248 gives 249 < 250 and passes; damage 249 gives 250, which falls through to the chain
        // test.
        if (hand.getDamageValue() + 1 < hand.getMaxDamage()) return true;
        boolean veinLike = ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state);
        // Mirrors the tunnel condition in onBlockBroken, so the cancel only fires when that method
        // would really tunnel.
        boolean tunnelLike = tunnel
                && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                && !(state.getBlock() instanceof EntityBlock) && !hand.isEmpty();
        // Non-chaining breaks are never touched.
        boolean wouldChain = (chain && veinLike) || tunnelLike;
        if (!wouldChain) return true;
        if (VeinTrace.ENABLED) VeinTrace.log("start cancelled, tool would pop");
        // Returning false cancels the whole break, origin included, so the tool keeps its last
        // point.
        return false;
    }

    /** The stack the player swung with at the start of this break, before damage.
     * Falls back to the live main hand if the snapshot was missed. */
    private ItemStack consumeTool(ServerPlayer player) {
        // Removing the entry makes each snapshot single-use. A missing one falls back to the live
        // stack, which may already have taken this break's damage.
        ItemStack snap = preBreakTool.remove(player);
        return snap != null ? snap : player.getMainHandItem();
    }

    /**
     * Decides what chain, if any, a finished break starts. Checks run in a fixed order: plant and
     * multiblock refusals, then farm harvests, then tree or vein collection, then tunnelling,
     * merged into one ordered, durability-trimmed wave.
     */
    private void onBlockBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (player.isCreative() || player.isSpectator()) return;
        if (level.isClientSide()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Wave breaks go through gameMode.destroyBlock while their position is still claimed, so
        // this return keeps them from starting chains of their own.
        if (isInProgress(level, pos)) return; // our own wave breaks are still claimed here
        // Sneak state is read again here rather than carried over from the start event.
        boolean canChain = Config.shouldChain(serverPlayer.isShiftKeyDown());
        boolean canTunnel = Config.shouldTunnel(serverPlayer.isShiftKeyDown());
        if (!canChain && !canTunnel) return;

        // Saplings never start a chain.
        if (state.getBlock() instanceof SaplingBlock) return;

        // Immature crops and plants never start a chain.
        if (ChainBreaker.isCrop(state) && !ChainBreaker.isMatureCrop(state)) return;

        // Returns before the snapshot is consumed leave it in preBreakTool until the player's next
        // start event replaces it.
        if (ChainBreaker.isVerticalPlant(state) && !ChainBreaker.isMatureVerticalPlant(state)) return;

        // Multiblock parts never start a chain.
        if (ChainBreaker.isMultiblock(state)) return;

        // Take the pre-break tool snapshot for every path below.
        ItemStack snapshot = consumeTool(serverPlayer);

        // Mature crops are harvested as a field and replanted.
        if (canChain && ChainBreaker.isMatureCrop(state)) {
            // Mature crops take the harvest path and never reach tree, vein or tunnel collection.
            harvestCrop(level, serverPlayer, pos, state, snapshot);
            return;
        }

        // Sugar cane columns.
        if (canChain && ChainBreaker.isSugarCane(state)) {
            harvestSugarCane(level, serverPlayer, pos, state, snapshot);
            return;
        }

        // Cactus, bamboo, kelp, cocoa, nether wart, chorus flower, sweet berry bush.
        if (canChain && ChainBreaker.isVerticalPlant(state)) {
            if (!ChainBreaker.isMatureVerticalPlant(state)) return;
            harvestVerticalPlant(level, serverPlayer, pos, state, snapshot);
            return;
        }

        // Logs fell as a tree, veinable blocks chain as a vein.
        boolean isTree = canChain && ChainBreaker.isLog(state);
        // Both flags are false when chaining is off, which leaves only the tunnel branch below.
        boolean isVein = canChain && ChainBreaker.isVeinable(state);
        // Stays empty when collection is skipped, so the union below can hold tunnel positions
        // only.
        Set<BlockPos> chainFound = Set.of();
        if (isTree || isVein) {
            // Skip collecting when the tool cannot harvest the origin; an empty hand only passes on leaves.
            // A tool that cannot harvest the origin block skips the vein or tree search, though
            // tunnelling below can still run.
            if ((snapshot.isEmpty() && !ChainBreaker.isLeaves(state))
                    || !ChainBreaker.hasCorrectTool(state, snapshot)) {
                if (VeinTrace.ENABLED) VeinTrace.log("collect skipped tool=" + VeinTrace.tool(snapshot)
                        + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot));
            } else {
                Set<BlockPos> found = isTree
                        ? ChainBreaker.collectTree(level, pos, state)
                        : ChainBreaker.collectVein(level, pos, state);
                int rawFound = found.size();
                // Location and permission filtering runs before the tool filter; the trace reports
                // the count after each step.
                found = filterByClaim(level, pos, found, serverPlayer);
                int afterClaim = found.size();
                // Keep only blocks the tool can harvest.
                chainFound = ChainBreaker.filterByTool(level, found, snapshot);
                if (VeinTrace.ENABLED) VeinTrace.log("collect tool=" + VeinTrace.tool(snapshot)
                        + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot)
                        + " raw=" + rawFound + " afterClaim=" + afterClaim + " afterTool=" + chainFound.size());
            }
        }
        // Copied so tunnel positions can be merged in; the HashSet keeps one copy of positions
        // found by both searches.
        Set<BlockPos> extra = new HashSet<>(chainFound);
        // Tunnel, but never on logs, leaves or block entities.
        if (canTunnel && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state) && !(state.getBlock() instanceof EntityBlock) && !snapshot.isEmpty()) {
            Set<BlockPos> tunnel = ChainBreaker.collectTunnel(level, pos, serverPlayer, snapshot);
            // Tunnel positions pass the same claim filter but not the per-block tool filter
            // applied to veins and trees.
            extra.addAll(filterByClaim(level, pos, tunnel, serverPlayer));
        }
        if (extra.isEmpty()) {
            if (VeinTrace.ENABLED) VeinTrace.log("broken " + state.getBlock().getName().getString()
                    + " tool=" + VeinTrace.tool(snapshot) + " tree=" + isTree + " vein=" + isVein
                    + " found=" + chainFound.size() + " extra=0, no chain");
            return;
        }

        // Break order starts at the origin, nearest neighbours first.
        List<BlockPos> ordered = new ArrayList<>(extra);
        // The sort is stable, so positions at equal distance keep the order the HashSet produced.
        ordered.sort(Comparator.comparingDouble(p -> p.distSqr(pos)));

        // Trim the chain to what the tool's durability allows.
        int preTrim = ordered.size();
        // Runs after the sort, so it receives the list nearest-first.
        ordered = ChainBreaker.limitByDurability(ordered, snapshot, level);
        if (VeinTrace.ENABLED) VeinTrace.log("broken " + state.getBlock().getName().getString()
                + " tool=" + VeinTrace.tool(snapshot) + " tree=" + isTree + " vein=" + isVein
                + " found=" + chainFound.size() + " extra=" + extra.size()
                + " preTrim=" + preTrim + " queued=" + ordered.size());
        // Trimming can leave nothing, in which case nothing is claimed and no tree completion is
        // queued.
        if (ordered.isEmpty()) return;

        queueWave(level, pos, serverPlayer, snapshot, ordered);
        // Trace-only scan for matching blocks next to the chain that were left out; it does not
        // change what breaks.
        if (VeinTrace.ENABLED && (isTree || isVein)) {
            Set<BlockPos> chainedAll = new HashSet<>(ordered);
            chainedAll.add(pos);
            List<BlockPos> leftovers = ChainBreaker.findAdjacentUnchained(level, chainedAll, pos, state);
            if (!leftovers.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (BlockPos p : leftovers) sb.append(VeinTrace.pos(p)).append(' ');
                VeinTrace.log("unchained=" + leftovers.size() + " at " + sb.toString().trim());
            }
        }
        // Only fells with at least one collected log schedule completion. felled is built from the
        // untrimmed chainFound plus the origin, so it can include logs that durability trimming
        // left standing.
        if (isTree && !chainFound.isEmpty()) {
            Set<BlockPos> felled = new HashSet<>(chainFound.size() + 1);
            felled.add(pos);
            felled.addAll(chainFound);
            // Due one tick after the last wave batch. With 23 queued blocks the last entry is due
            // at now + 22/5 = now + 4, and this gives now + 4 + 1 = now + 5; the tick handler also
            // waits for the level's wave list to empty.
            long treeTick = level.getGameTime() + (ordered.size() / 5) + 1L;
            pendingTree.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new PendingTree(new HashSet<>(felled), state, serverPlayer, treeTick));
        }
    }

    /** Claims the positions and schedules them for breaking, five more per tick. */
    private void queueWave(Level level, BlockPos origin, ServerPlayer player, ItemStack tool, List<BlockPos> ordered) {
        // Claims every position before scheduling, so onBlockBroken ignores break events for them,
        // the wave's own included, until each claim is released.
        progressSet(level).addAll(ordered);
        PickupBoost.extend(player);
        PickupBoost.noteChain(player, origin, ordered);
        long now = level.getGameTime();
        List<VeinWaveEntry> list = pendingVein.computeIfAbsent(level, k -> new ArrayList<>());
        // Item type and enchantment levels are captured once from the snapshot, and sameTool later
        // compares the live hand against them. An empty snapshot stores a null item, which then
        // requires an empty hand.
        Item toolItem = tool.isEmpty() ? null : tool.getItem();
        int fortune = tool.isEmpty() ? 0 : ChainBreaker.fortuneLevel(level, tool);
        int silk = tool.isEmpty() ? 0 : ChainBreaker.silkLevel(level, tool);
        for (int i = 0; i < ordered.size(); i++) {
            BlockPos p = ordered.get(i);
            BlockState s;
            // A position whose state cannot be read gets no entry, but i still advances, so later
            // positions keep their batch slot.
            try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
            // Integer division batches five per tick: indices 0 to 4 are due at now, 5 to 9 at now
            // + 1, 10 to 14 at now + 2.
            long tick = now + (i / 5);
            // The stored state lets the tick handler skip a position whose block changed in the
            // meantime.
            list.add(new VeinWaveEntry(p.immutable(), s, tick, player, toolItem, fortune, silk));
        }
    }

    /** Whether the player still holds the tool the wave started with, with the same enchantments. */
    private static boolean sameTool(Level level, VeinWaveEntry entry) {
        ServerPlayer player = entry.player();
        Item expected = entry.toolItem();
        // Any exception counts as a mismatch, which drops the entry.
        try {
            ItemStack hand = player.getMainHandItem();
            // A wave started bare-handed only continues while the hand stays empty.
            if (expected == null) return hand.isEmpty();
            // Drop the wave on a swapped or nearly broken tool.
            if (hand.isEmpty() || hand.getItem() != expected) {
                if (VeinTrace.ENABLED) VeinTrace.log("wave drop, hand swapped to " + VeinTrace.tool(hand));
                return false;
            }
            // Stops on the last point of durability, matching the start-event check: with max 250,
            // damage 249 drops the entry.
            if (hand.isDamageableItem() && hand.getDamageValue() >= hand.getMaxDamage() - 1) {
                if (VeinTrace.ENABLED) VeinTrace.log("wave drop, tool almost broken " + VeinTrace.tool(hand));
                return false;
            }
            // The same item is not enough; a change in fortune or silk touch level also stops the
            // wave.
            return ChainBreaker.fortuneLevel(level, hand) == entry.fortune()
                    && ChainBreaker.silkLevel(level, hand) == entry.silk();
        } catch (Throwable ignore) { return false; }
    }

    /**
     * Unlike the sugar cane path, a pending farm entry is queued even when no extra crops survive
     * filtering, so the origin alone can still be replanted.
     */
    private void harvestCrop(Level level, ServerPlayer player, BlockPos origin, BlockState originState, ItemStack tool) {
        Set<BlockPos> extra = filterByClaim(level, origin,
                ChainBreaker.collectCrop(level, origin, originState), player);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        Set<BlockPos> harvested = new HashSet<>(ordered.size() + 1);
        harvested.add(origin);
        harvested.addAll(ordered);
        if (VeinTrace.ENABLED) VeinTrace.log("farm crop harvested=" + harvested.size() + " tool=" + VeinTrace.tool(tool));
        if (!ordered.isEmpty()) queueWave(level, origin, player, tool, ordered);
        // One tick past the last wave batch, as with trees; with nothing queued it is due at now +
        // 1.
        long tick = level.getGameTime() + (ordered.size() / 5) + 1L;
        pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                .add(new PendingFarm(harvested, originState, origin, false, FarmKind.CROP, player, tick));
    }

    private void harvestSugarCane(Level level, ServerPlayer player, BlockPos origin, BlockState originState, ItemStack tool) {
        boolean originWasBase;
        // True when the block below the origin is not sugar cane, meaning the bottom of a column
        // was broken; a failed read treats the origin as not the base.
        try { originWasBase = !ChainBreaker.isSugarCane(level.getBlockState(origin.below())); } catch (Throwable ignore) { originWasBase = false; }
        Set<BlockPos> extra = filterByClaim(level, origin,
                ChainBreaker.collectSugarCane(level, origin, originState), player);
        // With no extra cane, or nothing left after trimming, no replant is queued.
        if (extra.isEmpty()) return;
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        if (VeinTrace.ENABLED) VeinTrace.log("farm cane extra=" + extra.size() + " queued=" + ordered.size() + " tool=" + VeinTrace.tool(tool));
        if (ordered.isEmpty()) return;
        queueWave(level, origin, player, tool, ordered);
        long tick = level.getGameTime() + (ordered.size() / 5) + 1L;
        // Cane replanting works from origin and originWasBase, so no harvested set is kept.
        pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                .add(new PendingFarm(Set.of(), originState, origin.immutable(), originWasBase, FarmKind.CANE, player, tick));
    }

    /**
     * Sweet berry bushes are picked in place and skip the wave. Every other plant joins the wave,
     * and only cocoa, nether wart and chorus flower schedule a replant.
     */
    private void harvestVerticalPlant(Level level, ServerPlayer player, BlockPos origin, BlockState originState, ItemStack tool) {
        if (originState.getBlock() == Blocks.SWEET_BERRY_BUSH) {
            Set<BlockPos> extra = filterByClaim(level, origin,
                    ChainBreaker.collectVerticalPlant(level, origin, originState), player);
            Set<BlockPos> bushes = new HashSet<>(extra.size() + 1);
            bushes.add(origin);
            bushes.addAll(extra);
            // Berries are picked, nothing goes into the break wave.
            int picked = ChainBreaker.harvestBerryBushes(level, bushes);
            if (VeinTrace.ENABLED) VeinTrace.log("farm berries bushes=" + bushes.size() + " picked=" + picked);
            // The pickup boost is extended only when at least one bush gave berries.
            if (picked > 0) PickupBoost.extend(player);
            return;
        }
        Set<BlockPos> extra = filterByClaim(level, origin,
                ChainBreaker.collectVerticalPlant(level, origin, originState), player);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        if (!ordered.isEmpty()) queueWave(level, origin, player, tool, ordered);

        // Cocoa, nether wart and chorus flower get queued for a replant once the wave drains.
        Block o = originState.getBlock();
        // Any other plant block maps to null and gets no pending farm entry.
        FarmKind kind = o == Blocks.COCOA ? FarmKind.COCOA
                : o == Blocks.NETHER_WART ? FarmKind.WART
                : o == Blocks.CHORUS_FLOWER ? FarmKind.CHORUS_FLOWER : null;
        if (kind != null) {
            Set<BlockPos> harvested = new HashSet<>(ordered.size() + 1);
            harvested.add(origin);
            harvested.addAll(ordered);
            long tick = level.getGameTime() + (ordered.size() / 5) + 1L;
            pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new PendingFarm(harvested, originState, origin.immutable(), false, kind, player, tick));
        }
    }

    /**
     * Three phases per tick: break due wave entries per level, then complete trees, then complete
     * farms. The completion phases wait until their level's wave list is empty, so replanting and
     * leaf decay never run while breaks remain.
     */
    private void tickVeinWave(MinecraftServer server) {
        // Cheap exit before building iterators on idle ticks.
        if (pendingVein.isEmpty() && pendingTree.isEmpty() && pendingFarm.isEmpty()) return;
        Iterator<Map.Entry<Level, List<VeinWaveEntry>>> vit = pendingVein.entrySet().iterator();
        while (vit.hasNext()) {
            Map.Entry<Level, List<VeinWaveEntry>> e = vit.next();
            Level level = e.getKey();
            List<VeinWaveEntry> list = e.getValue();
            long now = level.getGameTime();
            int budget = WAVE_BREAKS_PER_TICK;
            int broke = 0, failedBreak = 0, dropped = 0, skipped = 0;
            Iterator<VeinWaveEntry> li = list.iterator();
            while (li.hasNext()) {
                VeinWaveEntry entry = li.next();
                // Entries not yet due are passed over without using budget, so they never hold
                // back due entries further down the list.
                if (now < entry.tick()) continue;
                // Stops this level for the tick; each other level gets its own budget.
                if (budget <= 0) break; // leave the rest for next tick
                // Drop entries in unloaded chunks, or whose player is gone or changed tool.
                try {
                    // Entries in unloaded chunks are removed and their claim released, without
                    // being counted in the trace.
                    if (!level.hasChunkAt(entry.pos())) {
                        li.remove();
                        Set<BlockPos> set = inProgress.get(level);
                        if (set != null) set.remove(entry.pos());
                        budget--; continue;
                    }
                    if (!wavePlayerValid(entry.player(), level, entry.pos()) || !sameTool(level, entry)) {
                        li.remove();
                        Set<BlockPos> set = inProgress.get(level);
                        if (set != null) set.remove(entry.pos());
                        budget--; dropped++; continue;
                    }
                } catch (Throwable ignore) { /* keep going */ }
                // If the checks above throw, the entry still goes on to the break attempt.
                BlockState s;
                try { s = level.getBlockState(entry.pos()); } catch (Throwable ignore) { li.remove(); continue; }
                // not what was scheduled (already mined or replaced), just drop it
                if (s.isAir() || s.getBlock() != entry.state().getBlock()) {
                    // The check above compares block type only, so the same block with different
                    // properties is still broken.
                    Set<BlockPos> set = inProgress.get(level);
                    if (set != null) set.remove(entry.pos());
                    li.remove(); budget--; skipped++;
                    continue;
                }
                // Break as the player, so tool wear and drops apply.
                boolean ok = entry.player().gameMode.destroyBlock(entry.pos());
                // A false from destroyBlock still consumes the entry and budget; the trace logs at
                // most six such failures per level per tick.
                if (!ok && VeinTrace.ENABLED && failedBreak < 6)
                    VeinTrace.log("wave destroyBlock false at " + VeinTrace.pos(entry.pos())
                            + " " + s.getBlock().getName().getString()
                            + " tool=" + VeinTrace.tool(entry.player().getMainHandItem()));
                if (ok) broke++; else failedBreak++;
                // The claim is released only after destroyBlock, so the after-break event that
                // call fires still sees the position as claimed.
                Set<BlockPos> set = inProgress.get(level);
                if (set != null) set.remove(entry.pos());
                li.remove();
                budget--;
            }
            if (VeinTrace.ENABLED && broke + failedBreak + dropped + skipped > 0)
                VeinTrace.log("wave tick broke=" + broke + " failedBreak=" + failedBreak
                        + " dropped=" + dropped + " skipped=" + skipped
                        + " hand=" + VeinTrace.tool(list.isEmpty() ? null : list.get(0).player().getMainHandItem()));
            // Removing an emptied list is what lets tree and farm completion for this level
            // proceed.
            if (list.isEmpty()) vit.remove();
        }

        // tree fells finish once their level's wave has drained: leaf decay and sapling replant
        Iterator<Map.Entry<Level, List<PendingTree>>> tit = pendingTree.entrySet().iterator();
        while (tit.hasNext()) {
            Map.Entry<Level, List<PendingTree>> e = tit.next();
            Level level = e.getKey();
            List<PendingTree> list = e.getValue();
            long now = level.getGameTime();
            Iterator<PendingTree> li = list.iterator();
            while (li.hasNext()) {
                PendingTree t = li.next();
                if (now < t.tick()) continue;
                List<VeinWaveEntry> veinForLevel = pendingVein.get(level);
                // A due entry still waits while any wave entry, from any player, remains for this
                // level.
                if (veinForLevel != null && !veinForLevel.isEmpty()) continue; // wave still running
                // Removed before the player check, so a fell whose player is gone is discarded
                // rather than retried.
                li.remove();
                // Any felled position serves for the reach check; HashSet iteration decides which
                // one.
                BlockPos anchor = t.felled().stream().findFirst().orElse(null);
                if (anchor == null || !wavePlayerValid(t.player(), level, anchor)) {
                    if (VeinTrace.ENABLED) VeinTrace.log("tree done skipped, player gone");
                    continue;
                }
                if (Config.leafDecayEnabled) {
                    // Found leaves go to a per-level queue instead of being removed now, so
                    // tickLeafDecay spreads them across ticks.
                    Set<BlockPos> toDecay = ChainBreaker.findLeavesToDecay(level, t.felled());
                    if (VeinTrace.ENABLED) VeinTrace.log("tree done felled=" + t.felled().size() + " decay=" + toDecay.size());
                    if (!toDecay.isEmpty()) {
                        Queue<BlockPos> q = pendingLeaves.computeIfAbsent(level, k -> new ArrayDeque<>());
                        q.addAll(toDecay);
                    }
                } else if (VeinTrace.ENABLED) {
                    VeinTrace.log("tree done felled=" + t.felled().size() + " decay off");
                }
                if (Config.autoReplantEnabled) {
                    // Replanting runs whether or not leaf decay is on.
                    ChainBreaker.replantSaplings(level, t.player(), t.logState(), t.felled());
                }
            }
            if (list.isEmpty()) tit.remove();
        }

        // farm harvests replant once their level's wave has drained
        Iterator<Map.Entry<Level, List<PendingFarm>>> fit = pendingFarm.entrySet().iterator();
        while (fit.hasNext()) {
            Map.Entry<Level, List<PendingFarm>> e = fit.next();
            Level level = e.getKey();
            List<PendingFarm> list = e.getValue();
            long now = level.getGameTime();
            Iterator<PendingFarm> li = list.iterator();
            while (li.hasNext()) {
                PendingFarm f = li.next();
                if (now < f.tick()) continue;
                List<VeinWaveEntry> veinForLevel = pendingVein.get(level);
                if (veinForLevel != null && !veinForLevel.isEmpty()) continue; // wave still running
                // As with trees, the entry is removed before the player check, so a farm whose
                // player is out of reach of the origin is never replanted.
                li.remove();
                if (!wavePlayerValid(f.player(), level, f.origin())) continue;
                if (VeinTrace.ENABLED) VeinTrace.log("farm done kind=" + f.kind() + " harvested=" + f.harvested().size());
                // With replanting off, completion only clears the entry.
                if (!Config.autoReplantEnabled) continue;
                // Sugar cane replants from origin and the base flag; the other kinds replant over
                // the harvested set.
                switch (f.kind()) {
                    case CROP -> ChainBreaker.replantCrops(level, f.player(), f.originState(), f.harvested());
                    case CANE -> ChainBreaker.replantSugarCane(level, f.player(), f.origin(), f.originWasBase());
                    case COCOA -> ChainBreaker.replantCocoa(level, f.player(), f.harvested());
                    case WART -> ChainBreaker.replantWart(level, f.player(), f.harvested());
                    case CHORUS_FLOWER -> ChainBreaker.replantChorusFlower(level, f.player(), f.harvested());
                }
            }
            if (list.isEmpty()) fit.remove();
        }
    }

    /**
     * Drains each level's leaf queue, removing up to LEAVES_PER_TICK leaves per level per tick
     * along with their drops.
     */
    private void tickLeafDecay(MinecraftServer server) {
        if (pendingLeaves.isEmpty()) return;
        Iterator<Map.Entry<Level, Queue<BlockPos>>> it = pendingLeaves.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Level, Queue<BlockPos>> e = it.next();
            Level level = e.getKey();
            Queue<BlockPos> q = e.getValue();
            int n = 0;
            // n counts only removed leaves; skipped positions are polled without counting, so one
            // tick can poll more than 64 positions.
            while (n < LEAVES_PER_TICK && !q.isEmpty()) {
                BlockPos pos = q.poll();
                BlockState state = level.getBlockState(pos);
                // Skips positions that are no longer leaves, such as ones already broken.
                if (!state.is(BlockTags.LEAVES)) continue;
                // Leaves flagged persistent are kept.
                if (state.hasProperty(BlockStateProperties.PERSISTENT) && state.getValue(BlockStateProperties.PERSISTENT)) continue;
                n++;
                // Drops come from the state read above, before the block is removed.
                Block.dropResources(state, level, pos);
                level.removeBlock(pos, false);
            }
            // An emptied queue is removed so the early exit applies on later ticks.
            if (q.isEmpty()) it.remove();
        }
    }

    /**
     * Three-argument form without a tool; onBlockBroken calls the four-argument ChainBreaker
     * overload with the snapshot instead.
     */
    private Set<BlockPos> collectTunnel(Level level, BlockPos origin, ServerPlayer player) {
        return ChainBreaker.collectTunnel(level, origin, player);
    }

    /** Drops positions outside loaded chunks or the world border and, on a server level, ones the player
     *  may not build at. With the claim guard on, also ones outside the origin chunk or under spawn protection. */
    private Set<BlockPos> filterByClaim(Level level, BlockPos origin, Set<BlockPos> extra, ServerPlayer player) {
        // Builds a new set and leaves the input untouched.
        Set<BlockPos> out = new HashSet<>();
        // Config off means break everything the player is allowed to, server side rules still apply.
        boolean guard = Config.noChainInClaimEnabled;
        // Build permission is read once for the whole set. If it is false, every position on a
        // server level is rejected, and a failed read allows building.
        boolean mayBuild; try { mayBuild = player.mayBuild(); } catch (Throwable ignore) { mayBuild = true; }
        boolean isServer = level instanceof ServerLevel;
        // The arithmetic shift gives the floored chunk coordinate: x = 15 is chunk 0, x = 16 is
        // chunk 1, x = -1 is chunk -1.
        int ox = origin.getX() >> 4, oz = origin.getZ() >> 4;
        for (BlockPos p : extra) {
            // If this check throws, the position is not skipped and filtering goes on.
            try { if (!level.hasChunkAt(p) || !level.getWorldBorder().isWithinBounds(p)) continue; } catch (Throwable ignore) {}
            // chunk isolation, stay inside the origin chunk
            if (guard && ((p.getX() >> 4) != ox || (p.getZ() >> 4) != oz)) continue;
            if (isServer) {
                // If the spawn protection or build checks throw, the position is kept.
                try {
                    ServerLevel slevel = (ServerLevel) level;
                    if (guard && slevel.getServer().isUnderSpawnProtection(slevel, p, player)) continue;
                    if (!mayBuild) continue;
                } catch (Throwable ignore) {}
            }
            out.add(p);
        }
        return out;
    }
}
