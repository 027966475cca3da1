/*
 * Holds the static rules behind every chained break, and keeps no state between calls. It
 * classifies block states as logs, leaves, crops, vertical plants, multiblocks or veinable blocks.
 * It collects the other positions a break at an origin would take along, and trims that set by
 * tool correctness and remaining durability. Afterwards it finds leaves to decay and replants
 * saplings, crops, cane, cocoa, wart and chorus, and picks berries. Most collectors share one
 * bounded breadth-first flood with different neighbour shapes. Size caps, allowed blocks and the
 * leaf range are read from Config at call time. VeinPreview shows the calling order: kind checks,
 * a collector, filterByTool, a sort by distance, then limitByDurability.
 */
package com.drabenix.exothermbutveinminer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Block kinds, chain collection, tool limits and the follow-up work (leaf decay, replanting,
 * berry picking) behind every chain. Collectors return the positions to break besides the origin.
 */
public final class ChainBreaker {
    /**
     * These are caps before scaling; scaled rounds base times Config.chainSizeScale and never goes
     * below 1. With a scale of 0.5, the vein cap is 32; with a scale of 0.01, 64 gives round(0.64)
     * = 1.
     */
    private static final int VEIN_BASE = 64;
    private static final int TREE_BASE = 256;
    private static final int FARM_BASE = 128;
    private static final int TUNNEL_DEPTH_BASE = 3;
    /**
     * This is the common c:ores block tag; isVeinable accepts it alongside the mineable tags.
     */
    private static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));

    private ChainBreaker() {}

    // --- kinds of block ---

    public static boolean isLog(BlockState state) { return state.is(BlockTags.LOGS); }

    public static boolean isLeaves(BlockState state) { return state.is(BlockTags.LEAVES); }

    public static boolean isCrop(BlockState state) { return state.getBlock() instanceof CropBlock; }

    public static boolean isMatureCrop(BlockState state) {
        // Mature means the crop's maximum age; any CropBlock subclass qualifies.
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    public static boolean isSugarCane(BlockState state) { return state.is(Blocks.SUGAR_CANE); }

    /**
     * These are matched by exact block identity, 15 blocks with no tag, so plants from other mods
     * are not covered.
     */
    public static boolean isVerticalPlant(BlockState state) {
        Block b = state.getBlock();
        return b == Blocks.CACTUS || b == Blocks.BAMBOO || b == Blocks.KELP || b == Blocks.KELP_PLANT
                || b == Blocks.COCOA || b == Blocks.NETHER_WART || b == Blocks.CHORUS_PLANT || b == Blocks.CHORUS_FLOWER
                || b == Blocks.SWEET_BERRY_BUSH || b == Blocks.WEEPING_VINES || b == Blocks.WEEPING_VINES_PLANT
                || b == Blocks.TWISTING_VINES || b == Blocks.TWISTING_VINES_PLANT || b == Blocks.CAVE_VINES
                || b == Blocks.CAVE_VINES_PLANT;
    }

    /** Cocoa at age 2, nether wart at age 3, a berry bush with berries; other vertical plants always. */
    public static boolean isMatureVerticalPlant(BlockState state) {
        Block b = state.getBlock();
        if (b == Blocks.COCOA) return state.getValue(BlockStateProperties.AGE_2) == 2;
        if (b == Blocks.NETHER_WART) return state.getValue(BlockStateProperties.AGE_3) == 3;
        if (b == Blocks.SWEET_BERRY_BUSH) return state.getValue(BlockStateProperties.AGE_3) >= 2;
        // Every other block falls through to isVerticalPlant, so a state that is not a vertical
        // plant at all gives false.
        return isVerticalPlant(state);
    }

    public static boolean isMultiblock(BlockState state) {
        // A two-half block such as a door or tall plant, or a bed part.
        return state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) || state.hasProperty(BlockStateProperties.BED_PART);
    }

    /** Leaves count too (tagged mineable/hoe); the caller lets an empty hand chain them. */
    public static boolean isVeinable(BlockState state) {
        // These kinds have their own collectors or are never chained, so they are kept off the
        // vein path before the allow list is even checked.
        if (state.isAir() || isLog(state) || isCrop(state) || isSugarCane(state) || isVerticalPlant(state) || isMultiblock(state)) return false;
        if (!Config.isBlockAllowed(state)) return false;
        // Any one of the four mineable tags or the ores tag is enough.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_AXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL) || state.is(BlockTags.MINEABLE_WITH_HOE) || state.is(ORES);
    }

    public static boolean hasCorrectTool(BlockState state, ItemStack tool) {
        // A block with no tool requirement passes with any stack, including an empty hand.
        return !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
    }

    /**
     * Each position's current state is read again; the result is a new set and the input is left
     * as it is.
     */
    public static Set<BlockPos> filterByTool(Level level, Set<BlockPos> found, ItemStack tool) {
        Set<BlockPos> out = new HashSet<>();
        for (BlockPos p : found) if (hasCorrectTool(level.getBlockState(p), tool)) out.add(p);
        return out;
    }

    // --- collecting ---

    private static int scaled(int base) { return Math.max(1, Math.round(base * Config.chainSizeScale)); }

    /**
     * This gives the 3 by 3 by 3 cube minus its centre, 26 positions, with x varying slowest.
     */
    private static List<BlockPos> neighbours26(BlockPos p) {
        List<BlockPos> out = new ArrayList<>(26);
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dy != 0 || dz != 0) out.add(p.offset(dx, dy, dz));
        return out;
    }

    /**
     * The six face neighbours, in Direction.values() order.
     */
    private static List<BlockPos> neighbours6(BlockPos p) {
        List<BlockPos> out = new ArrayList<>(6);
        for (Direction d : Direction.values()) out.add(p.relative(d));
        return out;
    }

    /**
     * The eight neighbours in the same layer, diagonals included.
     */
    private static List<BlockPos> horizontal8(BlockPos p) {
        List<BlockPos> out = new ArrayList<>(8);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) out.add(p.offset(dx, 0, dz));
        return out;
    }

    /** Breadth-first from the origin through the links, keeping the accepted blocks, up to max of them. */
    private static Set<BlockPos> flood(Level level, BlockPos origin, Function<BlockPos, List<BlockPos>> links,
                                       Predicate<BlockState> accepts, int max) {
        Set<BlockPos> found = new HashSet<>();
        Set<BlockPos> seen = new HashSet<>();
        // The origin is marked seen but never added to found, so it is never tested and never
        // returned.
        seen.add(origin);
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        // The size check here and inside the loop keeps found at or below max, so a cap of 3 with
        // 5 matching neighbours stops after the third one.
        while (!queue.isEmpty() && found.size() < max) {
            for (BlockPos n : links.apply(queue.poll())) {
                if (found.size() >= max) break;
                // A rejected position stays in seen, so it is not tested again through another
                // link.
                if (!seen.add(n) || !accepts.test(level.getBlockState(n))) continue;
                found.add(n);
                queue.add(n);
            }
        }
        return found;
    }

    public static Set<BlockPos> collectVein(Level level, BlockPos origin, BlockState originState) {
        return collectSameBlock(level, origin, originState, VEIN_BASE);
    }

    public static Set<BlockPos> collectTree(Level level, BlockPos origin, BlockState originState) {
        return collectSameBlock(level, origin, originState, TREE_BASE);
    }

    /** The origin's block, connected through the 26 neighbours (tree branches run diagonally). */
    private static Set<BlockPos> collectSameBlock(Level level, BlockPos origin, BlockState originState, int base) {
        // A block that is not allowed yields an empty set, so only the origin would break.
        if (!Config.isBlockAllowed(originState)) return Set.of();
        Block block = originState.getBlock();
        // s.is(block) compares blocks rather than states, so logs or ores with different
        // properties still join.
        return flood(level, origin, ChainBreaker::neighbours26, s -> s.is(block), scaled(base));
    }

    public static Set<BlockPos> collectTunnel(Level level, BlockPos origin, Player player) {
        return collectTunnel(level, origin, player, player.getMainHandItem());
    }

    /** The 3 x 3 cross-section around the origin and each further layer along the view, up to the depth. */
    public static Set<BlockPos> collectTunnel(Level level, BlockPos origin, Player player, ItemStack tool) {
        Direction forward = player.getNearestViewDirection();
        Direction a, b;
        // The cross-section uses the two axes at right angles to the view: looking north, forward
        // steps along z, so the layer spans UP and EAST.
        if (forward.getStepY() != 0) { a = Direction.EAST; b = Direction.SOUTH; }
        else if (forward.getStepX() != 0) { a = Direction.UP; b = Direction.SOUTH; }
        else { a = Direction.UP; b = Direction.EAST; }
        Set<BlockPos> out = new HashSet<>();
        // With a scale of 1, the depth is 3 layers of 9 positions, at most 26 once the origin is
        // removed.
        int depth = scaled(TUNNEL_DEPTH_BASE);
        for (int layer = 0; layer < depth; layer++) {
            // Layer 0 is the origin's own plane; each later layer is one step further along the
            // view.
            BlockPos centre = origin.relative(forward, layer);
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    BlockPos p = centre.relative(a, i).relative(b, j);
                    // The origin is left for the caller to break.
                    if (p.equals(origin)) continue;
                    BlockState s = level.getBlockState(p);
                    // Air, logs, leaves and blocks with block entities are never tunnelled.
                    if (s.isAir() || isLog(s) || isLeaves(s) || s.getBlock() instanceof EntityBlock) continue;
                    // A negative destroy speed marks an unbreakable block such as bedrock, and
                    // blocks the tool cannot harvest are skipped as well.
                    if (s.getDestroySpeed(level, p) < 0 || !hasCorrectTool(s, tool)) continue;
                    out.add(p);
                }
            }
        }
        return out;
    }

    public static Set<BlockPos> collectCrop(Level level, BlockPos origin, BlockState originState) {
        if (!Config.isBlockAllowed(originState)) return Set.of();
        Block block = originState.getBlock();
        // Only mature plants of the origin's block, spreading through the same layer, are taken;
        // the origin's own age is not checked here.
        return flood(level, origin, ChainBreaker::horizontal8, s -> s.is(block) && isMatureCrop(s), scaled(FARM_BASE));
    }

    /** Connected cane, leaving out each column's base (a cane standing on neither cane nor the origin). */
    public static Set<BlockPos> collectSugarCane(Level level, BlockPos origin, BlockState originState) {
        if (!Config.isBlockAllowed(originState)) return Set.of();
        Set<BlockPos> cane = flood(level, origin, ChainBreaker::neighbours6, ChainBreaker::isSugarCane, scaled(FARM_BASE));
        // With a column from y 64 to 66 and the origin at 65, the flood reaches 64 and 66. The
        // block at 64 stands on neither cane nor the origin, so it is dropped and the base stays
        // to regrow, while 66 stays because it stands on cane.
        cane.removeIf(p -> !p.below().equals(origin) && !isSugarCane(level.getBlockState(p.below())));
        return cane;
    }

    public static Set<BlockPos> collectVerticalPlant(Level level, BlockPos origin, BlockState originState) {
        if (!Config.isBlockAllowed(originState)) return Set.of();
        Block b = originState.getBlock();
        int max = scaled(FARM_BASE);
        if (b == Blocks.CACTUS || b == Blocks.BAMBOO || b == Blocks.KELP || b == Blocks.KELP_PLANT
                || b == Blocks.TWISTING_VINES || b == Blocks.TWISTING_VINES_PLANT) {
            // Upward growers take only the blocks above the origin, stopping at the first block of
            // another family.
            return column(level, origin, b, Direction.UP, max);
        }
        if (b == Blocks.WEEPING_VINES || b == Blocks.WEEPING_VINES_PLANT || b == Blocks.CAVE_VINES || b == Blocks.CAVE_VINES_PLANT) {
            // Hanging vines take only the blocks below the origin.
            return column(level, origin, b, Direction.DOWN, max);
        }
        if (b == Blocks.CHORUS_PLANT || b == Blocks.CHORUS_FLOWER) {
            // Both chorus parts join one another through the six face neighbours.
            return flood(level, origin, ChainBreaker::neighbours6, s -> s.is(Blocks.CHORUS_PLANT) || s.is(Blocks.CHORUS_FLOWER), max);
        }
        if (b == Blocks.COCOA) {
            // Pods are reached over a 5 by 5 by 5 cube, so pods with a gap between them still
            // join. The cube includes p itself, which seen already holds.
            return flood(level, origin, p -> {
                List<BlockPos> near = new ArrayList<>();
                for (int dx = -2; dx <= 2; dx++)
                    for (int dy = -2; dy <= 2; dy++)
                        for (int dz = -2; dz <= 2; dz++) near.add(p.offset(dx, dy, dz));
                return near;
            }, s -> s.is(Blocks.COCOA) && isMatureVerticalPlant(s), max);
        }
        // Nether wart and sweet berry bushes spread over the 8 horizontal neighbours, mature ones only.
        return flood(level, origin, ChainBreaker::horizontal8, s -> s.is(b) && isMatureVerticalPlant(s), max);
    }

    /** Kelp and kelp plant, and each vine with its plant part, continue one another in a column. */
    private static Block plantFamily(Block b) {
        // Each plant part maps to its head block, so KELP_PLANT and KELP compare equal in column.
        if (b == Blocks.KELP_PLANT) return Blocks.KELP;
        if (b == Blocks.WEEPING_VINES_PLANT) return Blocks.WEEPING_VINES;
        if (b == Blocks.TWISTING_VINES_PLANT) return Blocks.TWISTING_VINES;
        if (b == Blocks.CAVE_VINES_PLANT) return Blocks.CAVE_VINES;
        return b;
    }

    /**
     * The column starts one step from the origin and stops at the first block outside the family
     * or at max; the origin is not included.
     */
    private static Set<BlockPos> column(Level level, BlockPos origin, Block plant, Direction dir, int max) {
        Set<BlockPos> out = new HashSet<>();
        for (BlockPos p = origin.relative(dir); out.size() < max
                && plantFamily(level.getBlockState(p).getBlock()) == plantFamily(plant); p = p.relative(dir)) {
            out.add(p);
        }
        return out;
    }

    public static List<BlockPos> findAdjacentUnchained(Level level, Set<BlockPos> chainedAll, BlockPos origin, BlockState state) {
        Set<BlockPos> seen = new HashSet<>();
        List<BlockPos> out = new ArrayList<>();
        // Each position touching the chain through the 26 neighbours that is not in the chain but
        // holds the same block is listed once, in the iteration order of chainedAll.
        for (BlockPos c : chainedAll) {
            for (BlockPos n : neighbours26(c)) {
                if (chainedAll.contains(n) || !seen.add(n)) continue;
                if (level.getBlockState(n).is(state.getBlock())) out.add(n);
            }
        }
        return out;
    }

    // --- tool and enchantments ---

    /**
     * Keeps the first n entries so that the tool, after the origin's hit and those n, still has
     * durabilityReserve + 1 points left.
     */
    public static List<BlockPos> limitByDurability(List<BlockPos> ordered, ItemStack tool, Level level) {
        // An empty or undamageable stack is never limited.
        if (tool.isEmpty() || !tool.isDamageableItem()) return ordered;
        Tool component = tool.get(DataComponents.TOOL);
        // A tool without a tool component counts 1 damage per block.
        int perBlock = component == null ? 1 : component.damagePerBlock();
        if (perBlock <= 0) return ordered;
        int left = tool.getMaxDamage() - tool.getDamageValue() - perBlock;
        // For a tool with 250 maximum damage, 0 damage so far, 1 per block and a reserve of 10:
        // left is 249, so n = (249 − 11) / 1 = 238. At 2 per block, left is 248 and n = 237 / 2 =
        // 118. A negative result becomes 0.
        int n = Math.max(0, (left - (Config.durabilityReserve + 1)) / perBlock);
        // The list is trimmed from its start, so callers must order it nearest first. The trimmed
        // list is a new ArrayList.
        return n >= ordered.size() ? ordered : new ArrayList<>(ordered.subList(0, n));
    }

    public static int fortuneLevel(Level level, ItemStack tool) { return enchantmentLevel(level, tool, Enchantments.FORTUNE); }

    public static int silkLevel(Level level, ItemStack tool) { return enchantmentLevel(level, tool, Enchantments.SILK_TOUCH); }

    private static int enchantmentLevel(Level level, ItemStack tool, ResourceKey<Enchantment> key) {
        // Both the registry lookup and the entry lookup throw if the enchantment is missing.
        return EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), tool);
    }

    // --- after the wave ---

    /** The sources and the leaves within steps of them through touching leaves (6 neighbours). */
    private static Set<BlockPos> throughLeaves(Level level, Set<BlockPos> sources, int steps) {
        // This is a multi-source search: every source starts at distance 0 whether or not it is a
        // leaf, and only leaves are added after that.
        Map<BlockPos, Integer> distance = new HashMap<>();
        for (BlockPos s : sources) distance.put(s, 0);
        Queue<BlockPos> queue = new ArrayDeque<>(sources);
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = distance.get(p);
            // Positions at the step limit are kept but not expanded; with 0 steps only the sources
            // come back.
            if (d >= steps) continue;
            for (BlockPos n : neighbours6(p)) {
                if (!distance.containsKey(n) && isLeaves(level.getBlockState(n))) {
                    distance.put(n, d + 1);
                    queue.add(n);
                }
            }
        }
        // The result includes the sources themselves, which is why findLeavesToDecay removes the
        // felled logs from it.
        return distance.keySet();
    }

    /**
     * Leaves reached from the felled logs through touching leaves, not persistent and with no
     * standing log within the decay range of them through leaves (as the game counts leaf distance).
     */
    public static Set<BlockPos> findLeavesToDecay(Level level, Set<BlockPos> felled) {
        // This must run after the felled logs are gone from the level. Logs still at those
        // positions would be found as standing logs and keep every leaf.
        int range = Config.leafDecayRange;
        Set<BlockPos> out = new HashSet<>(throughLeaves(level, felled, range));
        out.removeAll(felled);
        // A standing log within range of a reached leaf touches a leaf within range - 1 of it;
        // every leaf within range of such a log stays.
        Set<BlockPos> standing = new HashSet<>();
        // A log reached at range − 1 from a reached leaf is touched by a leaf within that
        // distance; the following removal then keeps every leaf within range of such a log.
        for (BlockPos p : throughLeaves(level, out, range - 1))
            for (BlockPos n : neighbours6(p)) if (isLog(level.getBlockState(n))) standing.add(n);
        // With a range of 4, a reached leaf two leaf-steps from an unfelled log is within 4 of it
        // and stays.
        out.removeAll(throughLeaves(level, standing, range));
        out.removeIf(p -> {
            BlockState s = level.getBlockState(p);
            // Leaves with the persistent flag set never decay here.
            return s.hasProperty(BlockStateProperties.PERSISTENT) && s.getValue(BlockStateProperties.PERSISTENT);
        });
        return out;
    }

    public static void replantSaplings(Level level, Player player, BlockState logState, Set<BlockPos> felled) {
        // Nothing is replanted for a player who may not build.
        if (!player.mayBuild()) return;
        Identifier logId = BuiltInRegistries.BLOCK.getKey(logState.getBlock());
        // Only ids whose path ends in _log are used; oak_log becomes oak_sapling in the same
        // namespace.
        if (logId == null || !logId.getPath().endsWith("_log")) return;
        String path = logId.getPath();
        Identifier saplingId = Identifier.fromNamespaceAndPath(logId.getNamespace(), path.substring(0, path.length() - 4) + "_sapling");
        Block sapling = BuiltInRegistries.BLOCK.getOptional(saplingId).orElse(null);
        // When no block is found for the built id, nothing is planted.
        if (sapling == null) return;
        for (BlockPos p : felled) {
            // A sapling goes only where a felled position is now air with a dirt-tagged block
            // under it, which in a plain tree is just the trunk's bottom spot.
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).is(BlockTags.DIRT)) {
                level.setBlockAndUpdate(p, sapling.defaultBlockState());
            }
        }
    }

    public static void replantCrops(Level level, Player player, BlockState originState, Set<BlockPos> harvested) {
        // The crop is taken from the origin's block, so every harvested position is replanted with
        // that crop.
        if (!player.mayBuild() || !(originState.getBlock() instanceof CropBlock crop)) return;
        for (BlockPos p : harvested) {
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).is(Blocks.FARMLAND)) {
                // Only air over farmland gets a new plant, at age 0.
                level.setBlockAndUpdate(p, crop.getStateForAge(0));
            }
        }
    }

    public static void replantSugarCane(Level level, Player player, BlockPos origin, boolean originWasBase) {
        // Cane is replanted only when the caller says the origin was a column base, and only if
        // that spot is now air.
        if (!player.mayBuild() || !originWasBase) return;
        if (level.getBlockState(origin).isAir()) level.setBlockAndUpdate(origin, Blocks.SUGAR_CANE.defaultBlockState());
    }

    public static void replantCocoa(Level level, Player player, Set<BlockPos> harvested) {
        if (!player.mayBuild()) return;
        for (BlockPos p : harvested) {
            if (!level.getBlockState(p).isAir()) continue;
            // The first of north, south, west and east with a jungle log next to it wins, and the
            // pod's facing is set to the direction from the pod to that log.
            for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                if (level.getBlockState(p.relative(d)).is(Blocks.JUNGLE_LOG)) {
                    level.setBlockAndUpdate(p, Blocks.COCOA.defaultBlockState()
                            .setValue(BlockStateProperties.AGE_2, 0)
                            .setValue(BlockStateProperties.HORIZONTAL_FACING, d));
                    break;
                }
            }
        }
    }

    public static void replantWart(Level level, Player player, Set<BlockPos> harvested) {
        // Wart is replanted at age 0, only on soul sand.
        replantOn(level, player, harvested, Blocks.SOUL_SAND, Blocks.NETHER_WART.defaultBlockState().setValue(BlockStateProperties.AGE_3, 0));
    }

    public static void replantChorusFlower(Level level, Player player, Set<BlockPos> harvested) {
        replantOn(level, player, harvested, Blocks.END_STONE, Blocks.CHORUS_FLOWER.defaultBlockState());
    }

    private static void replantOn(Level level, Player player, Set<BlockPos> harvested, Block soil, BlockState plant) {
        if (!player.mayBuild()) return;
        for (BlockPos p : harvested) {
            // A plant goes back only into air above the given soil.
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).is(soil)) level.setBlockAndUpdate(p, plant);
        }
    }

    /** Each bush with berries drops them (2 at age 3, 1 at age 2) and goes back to age 1. */
    public static int harvestBerryBushes(Level level, Set<BlockPos> bushes) {
        int picked = 0;
        for (BlockPos p : bushes) {
            BlockState s = level.getBlockState(p);
            if (!s.is(Blocks.SWEET_BERRY_BUSH)) continue;
            // Bushes below age 2 are skipped. Bushes at ages 3, 2 and 1 give a result of 2 with 3
            // berries dropped, because the count is of bushes, not berries.
            int age = s.getValue(BlockStateProperties.AGE_3);
            if (age < 2) continue;
            Block.popResource(level, p, new ItemStack(Items.SWEET_BERRIES, age == 3 ? 2 : 1));
            // The bush is set back to age 1 rather than removed.
            level.setBlockAndUpdate(p, s.setValue(BlockStateProperties.AGE_3, 1));
            picked++;
        }
        return picked;
    }
}
