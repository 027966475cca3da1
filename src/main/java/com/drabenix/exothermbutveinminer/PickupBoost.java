package com.drabenix.exothermbutveinminer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Pulls the drops of a chain toward the player who mined it, magnet-style.
 *
 * Per-chain authorization (not player-blanket): noteChain records a
 * ChainZone{center, radius, expiryTick} around the chain's blocks. The
 * movement tick pulls an item or experience orb only while it lies inside a
 * still-live zone of a boosted player, so stray drops are never touched.
 */
public final class PickupBoost {
    /**
     * Half-width of the cube queried around each boosted player, so a drop more than 8 blocks away
     * on any axis is never pulled.
     */
    public static final double RANGE = 8.0;
    /**
     * Both the player boost and each chain zone last 8 * 20 = 160 ticks from the moment they are
     * recorded.
     */
    private static final int DURATION_TICKS = 8 * 20;
    // Contact dead-zone (0.6 blocks, squared): inside it the pulled entity is
    // stopped and left for vanilla pickup.
    private static final double CONTACT_RANGE_SQR = 0.36;
    /**
     * Speed floor and cap in blocks per tick; the ramp is dist * 0.36, so it sits at the floor up
     * to about 2.1 blocks and at the cap from about 4.6 blocks.
     */
    private static final double MIN_SPEED = 0.75;
    private static final double MAX_SPEED = 1.65;

    /**
     * Weak keys, so a player who leaves is dropped from the map without an explicit cleanup.
     */
    private static final Map<ServerPlayer, Integer> BOOSTED_UNTIL = new WeakHashMap<>();
    // Items we have taken off gravity, so we can hand them back at expiry.
    private static final Set<ItemEntity> PULLED = Collections.newSetFromMap(new WeakHashMap<>());

    // Per-chain authorization zones (see class doc). Center+radius = the
    // footprint of ONE chain; an item is eligible only while a zone still
    // contains it AND the zone is unexpired.
    private record ChainZone(Vec3 center, double radiusSqr, int expiry) {}
    /**
     * Weak keys as well; each list holds at most 8 zones, oldest first.
     */
    private static final Map<ServerPlayer, List<ChainZone>> ZONES = new WeakHashMap<>();

    private PickupBoost() {}

    public static void extend(ServerPlayer player) {
        // Re-calling this resets the expiry rather than adding to it; nothing is recorded while
        // the boost is disabled.
        if (Config.pickupBoostEnabled) BOOSTED_UNTIL.put(player, player.tickCount + DURATION_TICKS);
    }

    /**
     * Record THIS chain as a pickup zone: drops land near the broken blocks,
     * so the radius covers every chain block plus 4 blocks of headroom (at
     * least 5). Only the newest 8 zones per player are kept.
     */
    public static void noteChain(ServerPlayer player, BlockPos origin, List<BlockPos> chain) {
        if (!Config.pickupBoostEnabled) return;
        try {
            Vec3 center = Vec3.atCenterOf(origin);
            // 5 is the floor radius, so an empty chain still gets a 5-block zone around the
            // origin.
            double radius = 5.0;
            for (BlockPos p : chain) {
                // Radius is the farthest block's distance plus 4, e.g. a block 3 blocks from the
                // origin gives 7.
                double d = Math.sqrt(center.distanceToSqr(Vec3.atCenterOf(p))) + 4.0;
                if (d > radius) radius = d;
            }
            var zones = ZONES.computeIfAbsent(player, k -> new ArrayList<>());
            zones.add(new ChainZone(center, radius * radius, player.tickCount + DURATION_TICKS));
            // Zones are appended in time order, so trimming the front keeps the newest 8.
            if (zones.size() > 8) zones.subList(0, zones.size() - 8).clear();
        } catch (Throwable ignored) {}
    }

    /** Inside the center+radius of ANY still-live zone of this player's chains. */
    private static boolean inLiveZone(ServerPlayer player, Vec3 pos) {
        var zones = ZONES.get(player);
        if (zones == null) return false;
        int now = player.tickCount;
        boolean anyLive = false;
        Iterator<ChainZone> it = zones.iterator();
        while (it.hasNext()) {
            ChainZone z = it.next();
            // Expired zones are pruned as a side effect of every lookup.
            if (now >= z.expiry()) { it.remove(); continue; }
            anyLive = true;
            // Returns on the first match, so zones after it are neither checked nor pruned this
            // call.
            if (pos.distanceToSqr(z.center()) <= z.radiusSqr()) return true;
        }
        // Removal only happens once every zone has expired, so an empty list never lingers.
        if (!anyLive) ZONES.remove(player);
        return false;
    }

    public static void tick(MinecraftServer server) {
        // Drop players whose boost has lapsed.
        BOOSTED_UNTIL.entrySet().removeIf(e -> e.getKey().tickCount >= e.getValue());

        // Items pulled this tick; anything in PULLED but not here gets its gravity back below.
        Set<ItemEntity> active = new HashSet<>();
        // When the boost is OFF, skip the item+orb pull but let the cleanup
        // below still run, so anything already in flight gets gravity back.
        if (Config.pickupBoostEnabled) {
            for (ServerPlayer player : BOOSTED_UNTIL.keySet()) {
                Vec3 c = player.position();
                // Query only a RANGE-sized box around the player instead of
                // every item in the dimension.
                AABB zone = new AABB(c.x - RANGE, c.y - RANGE, c.z - RANGE,
                        c.x + RANGE, c.y + RANGE, c.z + RANGE);
                for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class, zone)) {
                    if (!item.isAlive()) continue;
                    // Only items inside a still-live zone of this player's own
                    // chains are eligible.
                    if (!inLiveZone(player, item.position())) continue;
                    // An item near two boosted players may be pulled twice in one tick; the last
                    // call sets its motion.
                    active.add(item);
                    pull(item, player);
                }
                // Orbs are not ItemEntity, so they need a separate query; they
                // are not tracked since their gravity is never changed.
                for (ExperienceOrb orb : player.level().getEntitiesOfClass(ExperienceOrb.class, zone)) {
                    if (!orb.isAlive()) continue;
                    if (!inLiveZone(player, orb.position())) continue;
                    pullOrb(orb, player);
                }
            }
        }
        // Any item tracked last tick that is no longer being pulled gets its
        // gravity back (if it is still alive) and is forgotten.
        PULLED.removeIf(item -> {
            // Items still being pulled keep no-gravity and stay tracked.
            if (active.contains(item)) return false;
            // Dead items are just forgotten; setting gravity on them would be pointless.
            if (item.isAlive()) item.setNoGravity(false);
            return true;
        });
        // Added after the removeIf, so an item first pulled this tick is tracked starting next
        // tick.
        PULLED.addAll(active);
    }

    private static void pull(ItemEntity item, ServerPlayer player) {
        // Gravity is turned off before the contact check, so an item held at rest in the dead-zone
        // does not fall; tick() restores it.
        item.setNoGravity(true);
        // Aim at half the player's eye height.
        Vec3 target = player.position().add(0, player.getEyeHeight() * 0.5, 0);
        Vec3 from = item.position();
        Vec3 to = target.subtract(from);
        double distSqr = to.lengthSqr();
        if (distSqr < CONTACT_RANGE_SQR) {
            // Within contact range: stop the item and leave it to vanilla pickup.
            item.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // If the direct path is occluded, head for a clear overhead/side
        // point instead so the drop doesn't scrape along block faces.
        Level level = item.level();
        Vec3 steer = bypassIfBlocked(level, from, target);
        if (steer != null) {
            to = steer.subtract(from);
            distSqr = to.lengthSqr();
            // The detour point sits at least 0.7 blocks away, so this guard only catches a
            // degenerate vector and avoids dividing by zero.
            if (distSqr < 1.0E-6) return;
        }
        double dist = Math.sqrt(distSqr);
        // Speed grows with distance, clamped to [MIN_SPEED, MAX_SPEED].
        double want = Math.min(MAX_SPEED, Math.max(MIN_SPEED, dist * 0.36));
        // Scales the direction to length want, e.g. 3 blocks away gives 1.08 blocks per tick.
        item.setDeltaMovement(to.scale(want / dist));
    }

    /**
     * Pull an experience orb toward the player, using the same contact stop,
     * detour and speed ramp as items; orbs keep their gravity.
     */
    private static void pullOrb(ExperienceOrb orb, ServerPlayer player) {
        Vec3 target = player.position().add(0, player.getEyeHeight() * 0.5, 0);
        Vec3 from = orb.position();
        Vec3 to = target.subtract(from);
        double distSqr = to.lengthSqr();
        if (distSqr < CONTACT_RANGE_SQR) {
            orb.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Same detour helper as items.
        Vec3 steer = bypassIfBlocked(orb.level(), from, target);
        if (steer != null) {
            to = steer.subtract(from);
            distSqr = to.lengthSqr();
            if (distSqr < 1.0E-6) return;
        }
        double dist = Math.sqrt(distSqr);
        double want = Math.min(MAX_SPEED, Math.max(MIN_SPEED, dist * 0.36));
        orb.setDeltaMovement(to.scale(want / dist));
    }

    /** True if a solid collider blocks the straight segment from -> to. */
    private static boolean isBlocked(Level level, Vec3 from, Vec3 to) {
        ClipContext ctx = new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
        // Any hit except MISS, fluids excluded, counts as blocked.
        return level.clip(ctx).getType() != HitResult.Type.MISS;
    }

    /**
     * Returns null when the direct line is clear. Otherwise tries points
     * above the entity (and sidesteps from each of them), then plain
     * sidesteps, returning the first point whose legs from -> point and
     * point -> target are both clear; null if none is.
     */
    private static Vec3 bypassIfBlocked(Level level, Vec3 from, Vec3 target) {
        // The common clear-path case costs a single ray trace.
        if (!isBlocked(level, from, target)) return null;
        // Order sets preference: 1 block up first, then 1.2, then 0.7; the first point with both
        // legs clear wins.
        Vec3[] ups = {new Vec3(0, 1, 0), new Vec3(0, 1.2, 0), new Vec3(0, 0.7, 0)};
        Vec3[] sides = {new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)};
        for (Vec3 up : ups) {
            Vec3 a = from.add(up);
            if (!isBlocked(level, from, a) && !isBlocked(level, a, target)) return a;
            for (Vec3 side : sides) {
                Vec3 b = a.add(side);
                if (!isBlocked(level, from, b) && !isBlocked(level, b, target)) return b;
            }
        }
        // Sidesteps at the entity's own height are tried only after every raised point fails, for
        // at most 32 extra candidates.
        for (Vec3 side : sides) {
            Vec3 c = from.add(side);
            if (!isBlocked(level, from, c) && !isBlocked(level, c, target)) return c;
        }
        return null;
    }
}
