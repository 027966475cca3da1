/*
 * Estimates how many ticks a chain or tunnel break should take when hardness scaling is on. It
 * gathers the extra positions a tree, vein or tunnel break would take, then filters them by loaded
 * chunk, claim rules, tool and durability, and adds each block's whole break ticks to the
 * origin's. Results are stored per level and origin position and reused only within the same game
 * tick for the same player. A thread-local flag marks the summing loop, so a call made on that
 * thread meanwhile gets -1 at once; isComputing exposes that flag.
 */
package com.drabenix.exothermbutveinminer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sums the break ticks of the origin block and every chain/tunnel block,
 * cached per level, origin and player for the current game tick.
 */
public final class ChainHardness {
    /**
     * Set only around the getDestroyProgress loop; withInitial makes it read false on any thread
     * that never set it.
     */
    private static final ThreadLocal<Boolean> COMPUTING =
            ThreadLocal.withInitial(() -> false);

    /**
     * Weak keys let an unloaded Level be collected together with its cache. The inner map holds
     * one entry per origin, so a second player querying the same origin in the same tick
     * overwrites the first player's entry.
     */
    private static final Map<Level, Map<BlockPos, CacheEntry>> CACHE = new WeakHashMap<>();

    /**
     * A cached result counts only for the exact game tick in gameTime and the player it was summed
     * for; any later tick or other player recomputes it.
     */
    private record CacheEntry(long gameTime, UUID player, float ticks) {
    }

    private ChainHardness() {
    }

    /**
     * True only on a thread that is currently inside the summing loop of combinedChainTicks.
     */
    public static boolean isComputing() {
        return COMPUTING.get();
    }

    /**
     * Combined break ticks (origin + extras), or -1 when there are no extra
     * blocks to combine.
     */
    public static float combinedChainTicks(Level level, BlockPos origin, BlockState originState, Player player) {
        // A call made from inside the summing loop gets -1 without reading or writing the cache.
        if (COMPUTING.get()) {
            return -1f;
        }

        Map<BlockPos, CacheEntry> perLevel = CACHE.computeIfAbsent(level, l -> new HashMap<>());
        long now = level.getGameTime();
        CacheEntry cached = perLevel.get(origin);
        // Repeated queries by the same player for the same origin within one tick, such as every
        // mining progress update, reuse the stored total, including a stored -1.
        if (cached != null && cached.gameTime() == now && cached.player().equals(player.getUUID())) {
            return cached.ticks();
        }
        // Pruning starts only past 512 origins and drops every entry from earlier ticks; entries
        // from the current tick stay even if more than 512 remain.
        if (perLevel.size() > 512) {
            perLevel.entrySet().removeIf(e -> e.getValue().gameTime() != now);
        }

        // These origins never get a combined time; the -1 is cached so later queries in this tick
        // skip the checks.
        if (ChainBreaker.isMatureCrop(originState)
                || ChainBreaker.isVerticalPlant(originState)
                || ChainBreaker.isSugarCane(originState)
                || ChainBreaker.isCrop(originState)) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1f));
            return -1f;
        }
        if (ChainBreaker.isMultiblock(originState)) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1f));
            return -1f;
        }

        // As a set, a position found by both searches is counted once.
        Set<BlockPos> extra = new HashSet<>();
        boolean sneaking = player.isShiftKeyDown();
        // Needs the vein-menu trigger to match the sneak state, a non-empty main hand with the
        // correct tool, and a log or veinable origin.
        boolean chainEligible = Config.shouldChain(sneaking)
                && !player.getMainHandItem().isEmpty()
                && ChainBreaker.hasCorrectTool(originState, player.getMainHandItem())
                && (ChainBreaker.isLog(originState) || ChainBreaker.isVeinable(originState));
        // shouldChain and shouldTunnel require different lastMenu values, so at most one of
        // chainEligible and tunnelEligible is true.
        boolean tunnelEligible = Config.shouldTunnel(sneaking)
                && !ChainBreaker.isLog(originState)
                && !ChainBreaker.isLeaves(originState)
                && !(originState.getBlock() instanceof EntityBlock);
        if (chainEligible && Config.hardnessScalingEnabled) {
            Set<BlockPos> found = ChainBreaker.isLog(originState)
                    ? ChainBreaker.collectTree(level, origin, originState)
                    : ChainBreaker.collectVein(level, origin, originState);
            found = filterClaimForHardness(level, origin, found, player);
            extra.addAll(ChainBreaker.filterByTool(level, found, player.getMainHandItem()));
        }
        if (tunnelEligible && Config.hardnessScalingEnabled && !player.getMainHandItem().isEmpty()) {
            Set<BlockPos> found = ChainBreaker.collectTunnel(level, origin, player);
            extra.addAll(filterClaimForHardness(level, origin, found, player));
        }
        // No extra blocks means an ordinary single-block break, signalled by -1.
        if (extra.isEmpty()) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1f));
            return -1f;
        }

        List<BlockPos> ordered = new ArrayList<>(extra);
        // Sorted by squared distance, so the list handed to limitByDurability runs nearest-first.
        ordered.sort(Comparator.comparingDouble(pos -> pos.distSqr(origin)));
        ordered = ChainBreaker.limitByDurability(ordered, player.getMainHandItem(), level);
        if (ordered.isEmpty()) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1f));
            return -1f;
        }

        // Cleared in finally, so an exception from getDestroyProgress cannot leave the flag set.
        COMPUTING.set(true);
        try {
            // getDestroyProgress is the fraction broken per tick and ceil(1/rate) turns it into
            // whole ticks, at least 1; e.g. 0.3 per tick gives ceil(3.33) = 4. A rate of zero or
            // below counts as 1 tick.
            float originPerTick = level.getBlockState(origin).getDestroyProgress(player, level, origin);
            float total = originPerTick > 0f
                    ? Math.max(1f, (float) Math.ceil(1.0 / originPerTick))
                    : 1f;

            // Each extra block adds its ticks the same way; e.g. an origin of 4 ticks plus two
            // blocks at 0.5 per tick (2 ticks each) totals 8.
            for (BlockPos p : ordered) {
                float perTick = level.getBlockState(p).getDestroyProgress(player, level, p);
                total += perTick > 0f
                        ? Math.max(1f, (float) Math.ceil(1.0 / perTick))
                        : 1f;
            }
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), total));
            return total;
        } finally {
            COMPUTING.set(false);
        }
    }

    /**
     * Keeps positions in loaded chunks; with the claim guard on, it also keeps only those in the
     * origin's chunk and then drops those the server reports as spawn-protected for this player.
     */
    private static Set<BlockPos> filterClaimForHardness(Level level, BlockPos origin, Set<BlockPos> in, Player player) {
        Set<BlockPos> out = new HashSet<>();
        boolean guard = Config.noChainInClaimEnabled;
        // Shifting by 4 turns block coordinates into chunk coordinates; e.g. x = -1 gives chunk -1
        // and x = 17 gives chunk 1.
        int ox = origin.getX() >> 4;
        int oz = origin.getZ() >> 4;
        for (BlockPos p : in) {
            try {
                // If hasChunkAt throws, the exception is dropped and the position goes on to the
                // chunk test as if loaded.
                if (!level.hasChunkAt(p)) {
                    continue;
                }
            } catch (Throwable ignored) {
            }
            if (guard && ((p.getX() >> 4) != ox || (p.getZ() >> 4) != oz)) {
                continue;
            }
            out.add(p);
        }
        // Drop positions under spawn protection for this player.
        if (guard && level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            // An exception here ends the pass, so positions not yet checked stay in the result.
            try {
                Iterator<BlockPos> it = out.iterator();
                while (it.hasNext()) {
                    BlockPos pp = it.next();
                    if (sl.getServer().isUnderSpawnProtection(sl, pp, sp)) {
                        it.remove();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return out;
    }
}
