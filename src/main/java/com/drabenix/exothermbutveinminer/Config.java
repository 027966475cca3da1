/*
 * Holds the mod's settings as mutable static fields, stores them as pretty-printed JSON in an
 * exotherm folder under the Fabric config directory, and turns them into the string sent from
 * server to client. load first moves a file from the old location, parses it into the Data mirror,
 * falling back to defaults on a missing or unreadable file, and apply copies Data into the statics
 * with clamping and legacy-field handling. save and toSyncJson build Data back from the statics;
 * save writes nothing while applySyncJson's syncedFromServer flag is set. shouldChain and
 * shouldTunnel combine lastMenu and triggerMode into the mode that fires for a sneak state.
 */
package com.drabenix.exothermbutveinminer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "exothermbutveinminer.json";

    /**
     * Bounds that apply and resetVeinDefaults clamp the loaded values to.
     */
    public static final float MIN_CHAIN_SCALE = 0.5f;
    public static final float MAX_CHAIN_SCALE = 2.0f;
    public static final int MIN_DURABILITY_RESERVE = 0;
    public static final int MAX_DURABILITY_RESERVE = 10;
    public static final int MIN_LEAF_DECAY_RANGE = 3;
    public static final int MAX_LEAF_DECAY_RANGE = 10;

    /**
     * apply and resetVeinDefaults set this to true whatever the file holds.
     */
    @Deprecated
    public static boolean chainBreakingEnabled = true;
    public static boolean leafDecayEnabled = true;
    public static boolean autoReplantEnabled = true;
    public static boolean pickupBoostEnabled = true;

    /** 0 = off, 1 = active while sneaking, 2 = active while not sneaking. */
    public static int triggerMode = 2;

    /** Legacy mirror of {@code triggerMode == 2}. */
    @Deprecated
    public static boolean invertTrigger = false;

    /** When on, a chain or tunnel takes as long as breaking each of its blocks by its own hardness. */
    public static boolean hardnessScalingEnabled = false;
    /**
     * Kept within MIN_CHAIN_SCALE and MAX_CHAIN_SCALE by apply.
     */
    public static float chainSizeScale = 1.0f;
    /**
     * Kept within 0 and 10 by apply.
     */
    public static int durabilityReserve = 2;
    /**
     * Kept within 3 and 10 by apply.
     */
    public static int leafDecayRange = 6;
    /**
     * Registry id strings; an empty or null set means every block is allowed, so a non-empty set
     * is always an explicit subset.
     */
    public static Set<String> allowedBlocks = new HashSet<>();

    public static boolean previewHighlightEnabled = false;

    /** When on, chains and tunnels stay in the origin chunk and out of spawn protection. */
    public static boolean noChainInClaimEnabled = false;

    /** Last-used menu: {@code "vein"} or {@code "tunnel"}. */
    public static String lastMenu = "vein";

    /** True while client is using authoritative config from a server. */
    public static volatile boolean syncedFromServer = false;

    private Config() {
    }

    /**
     * True only when the vein menu was last used and the trigger matches: mode 1 fires while
     * sneaking, mode 2 while not, and mode 0 or any other value never fires. Example: mode 2 with
     * sneaking true gives false.
     */
    public static boolean shouldChain(boolean sneaking) {
        if (!"vein".equals(lastMenu)) return false;
        if (triggerMode == 0) return false;
        if (triggerMode == 1) return sneaking;
        if (triggerMode == 2) return !sneaking;
        return false;
    }

    /**
     * Same trigger rule for the tunnel menu; since lastMenu cannot equal both strings, at most one
     * of shouldChain and shouldTunnel is true for the same input.
     */
    public static boolean shouldTunnel(boolean sneaking) {
        if (!"tunnel".equals(lastMenu)) return false;
        if (triggerMode == 0) return false;
        if (triggerMode == 1) return sneaking;
        if (triggerMode == 2) return !sneaking;
        return false;
    }

    /**
     * Any value other than tunnel, including null, switches to tunnel.
     */
    public static void toggleMode() {
        lastMenu = "tunnel".equals(lastMenu) ? "vein" : "tunnel";
    }

    /**
     * Out-of-range values clamp to 0 or 2, and the legacy invertTrigger is kept in step.
     */
    public static void setTriggerMode(int mode) {
        mode = Math.clamp(mode, 0, 2);
        triggerMode = mode;
        invertTrigger = mode == 2;
    }

    public static void onVeinMenuClose() {
        lastMenu = "vein";
    }

    public static void onTunnelMenuClose() {
        lastMenu = "tunnel";
    }

    // --- allowed block ids ---
    public static boolean isBlockAllowed(BlockState state) {
        if (allowedBlocks == null || allowedBlocks.isEmpty()) return true;
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // When a list is active, a block with no registry key is rejected.
        return id != null && allowedBlocks.contains(id.toString());
    }

    public static boolean isBlockAllowedId(String id) {
        if (allowedBlocks == null || allowedBlocks.isEmpty()) return true;
        return allowedBlocks.contains(id);
    }

    /**
     * Because the empty set stands for all blocks allowed, allowing into it does nothing and
     * disallowing first expands it to the full default list minus that id. An allow that makes the
     * set equal the default list collapses it back to empty. Example: from empty, disallowing
     * minecraft:stone stores every default id except stone; allowing stone again completes the
     * list and clears it.
     */
    public static void setBlockAllowed(String id, boolean allowed) {
        if (allowedBlocks == null) {
            allowedBlocks = new HashSet<>();
        }

        if (allowedBlocks.isEmpty()) {
            if (allowed) return;
            Set<String> full = defaultAllowedBlocks();
            // With no defaults from the registry, the request is dropped and everything stays
            // allowed.
            if (full.isEmpty()) return;
            full.remove(id);
            allowedBlocks = full;
            return;
        }

        if (allowed) {
            allowedBlocks.add(id);
            Set<String> full = defaultAllowedBlocks();
            if (!full.isEmpty()
                    && allowedBlocks.size() == full.size()
                    && allowedBlocks.containsAll(full)) {
                allowedBlocks.clear();
            }
        } else {
            // Removing the last remaining id leaves an empty set, which then reads as every block
            // allowed.
            allowedBlocks.remove(id);
        }
    }

    /**
     * Walks every registered block and collects the id of each whose default state is a log or
     * leaf, one of the listed plants, crops or ores, mineable by pickaxe, axe, shovel or hoe, or
     * in the common c:ores tag.
     */
    static Set<String> defaultAllowedBlocks() {
        Set<String> out = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            boolean add = false;
            if (state.is(BlockTags.LOGS)) {
                add = true;
            } else if (state.is(BlockTags.LEAVES)) {
                add = true;
            } else if (block == Blocks.SUGAR_CANE) {
                add = true;
            } else if (block == Blocks.KELP || block == Blocks.KELP_PLANT) {
                add = true;
            } else if (block == Blocks.BAMBOO || block == Blocks.BAMBOO_SAPLING) {
                add = true;
            } else if (block == Blocks.CACTUS) {
                add = true;
            } else if (block == Blocks.WHEAT
                    || block == Blocks.CARROTS
                    || block == Blocks.POTATOES
                    || block == Blocks.BEETROOTS
                    || block == Blocks.TORCHFLOWER_CROP
                    || block == Blocks.PITCHER_CROP
                    || block == Blocks.MELON_STEM
                    || block == Blocks.PUMPKIN_STEM
                    || block == Blocks.ATTACHED_MELON_STEM
                    || block == Blocks.ATTACHED_PUMPKIN_STEM) {
                add = true;
            } else if (block == Blocks.SWEET_BERRY_BUSH
                    || block == Blocks.COCOA
                    || block == Blocks.NETHER_WART) {
                add = true;
            } else if (block == Blocks.CHORUS_PLANT
                    || block == Blocks.CHORUS_FLOWER) {
                add = true;
            } else if (block == Blocks.WEEPING_VINES
                    || block == Blocks.WEEPING_VINES_PLANT
                    || block == Blocks.TWISTING_VINES
                    || block == Blocks.TWISTING_VINES_PLANT) {
                add = true;
            } else if (block == Blocks.CAVE_VINES
                    || block == Blocks.CAVE_VINES_PLANT) {
                add = true;
            } else if (block == Blocks.NETHER_QUARTZ_ORE
                    || block == Blocks.ANCIENT_DEBRIS
                    || block == Blocks.GILDED_BLACKSTONE) {
                add = true;
            }
            // These tag checks run after the if-chain and can add blocks that none of its branches
            // matched.
            if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                    || state.is(BlockTags.MINEABLE_WITH_AXE)
                    || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                    || state.is(BlockTags.MINEABLE_WITH_HOE)) {
                add = true;
            }
            if (state.is(TagKey.create(
                    Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("c", "ores")))) {
                add = true;
            }
            if (add) {
                Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                if (id != null) {
                    out.add(id.toString());
                }
            }
        }
        return out;
    }

    /**
     * Gson mirror of the file; field names are the JSON keys and missing keys keep these initial
     * values. triggerMode, invertTrigger and hardnessMode stay null when absent, which lets apply
     * tell which fields a file carries.
     */
    private static final class Data {
        boolean chainBreaking = true;
        Boolean invertTrigger;
        Integer triggerMode;
        boolean leafDecay = true;
        boolean autoReplant = true;
        boolean pickupBoost = true;
        float chainSizeScale = 1.0f;
        int durabilityReserve = 2;
        int leafDecayRange = 6;
        Set<String> allowedBlocks = new HashSet<>();
        boolean previewHighlight = false;
        boolean noChainInClaim = false;
        Boolean hardnessScaling = false;
        /**
         * Read by apply and resetVeinDefaults but never set by save; Gson's default setup skips
         * null fields, so it appears only in a file that already had it.
         */
        Integer hardnessMode;
        String lastMenu = "vein";
    }

    public static void load() {
        migrateIfNeeded();
        Path path = configPath();
        Data data;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Data parsed = GSON.fromJson(reader, Data.class);
                // An empty file parses to null and falls back to defaults.
                data = parsed != null ? parsed : new Data();
            } catch (IOException | JsonSyntaxException e) {
                ExothermButVeinminer.LOGGER.warn(
                        "[EXOTHERM-BUT-VEINMINER] could not read config/{}, using defaults",
                        FILE_NAME,
                        e);
                data = new Data();
            }
        } else {
            // A missing file is written out with defaults at once; a file that fails to parse is
            // left as it is on disk.
            data = new Data();
            save(data);
        }
        apply(data);
        ExothermButVeinminer.LOGGER.info(
                "[EXOTHERM-BUT-VEINMINER] config loaded, chainBreaking={}, scale={}",
                chainBreakingEnabled,
                chainSizeScale);
        VeinTrace.log("config reserve=" + durabilityReserve
                + " scale=" + chainSizeScale
                + " trigger=" + triggerMode
                + " hardness=" + hardnessScalingEnabled
                + " menu=" + lastMenu
                + " leafDecay=" + leafDecayEnabled
                + " replant=" + autoReplantEnabled);
    }

    private static void apply(Data data) {
        chainBreakingEnabled = true;
        leafDecayEnabled = data.leafDecay;
        autoReplantEnabled = data.autoReplant;
        pickupBoostEnabled = data.pickupBoost;

        // triggerMode takes priority and is clamped, e.g. 5 becomes 2. A file with only
        // invertTrigger maps true to mode 2 and false to mode 1, and a file with neither gets mode
        // 2.
        if (data.triggerMode != null) {
            triggerMode = Math.clamp(data.triggerMode, 0, 2);
        } else if (data.invertTrigger != null) {
            triggerMode = data.invertTrigger ? 2 : 1;
        } else {
            triggerMode = 2;
        }
        invertTrigger = triggerMode == 2;
        // A present hardnessMode wins, and any non-zero value turns scaling on.
        if (data.hardnessMode != null) {
            hardnessScalingEnabled = data.hardnessMode != 0;
        } else {
            hardnessScalingEnabled = data.hardnessScaling == null ? false : data.hardnessScaling;
        }
        chainSizeScale = Math.clamp(data.chainSizeScale, MIN_CHAIN_SCALE, MAX_CHAIN_SCALE);
        durabilityReserve = Math.clamp(data.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
        leafDecayRange = Math.clamp(data.leafDecayRange, MIN_LEAF_DECAY_RANGE, MAX_LEAF_DECAY_RANGE);
        if (data.allowedBlocks == null) {
            allowedBlocks = new HashSet<>();
        } else {
            allowedBlocks = new HashSet<>(data.allowedBlocks);
            // A saved list of fewer than 60 ids that contains minecraft:oak_log but neither
            // minecraft:stone nor minecraft:netherrack is discarded, so every block becomes
            // allowed again.
            if (!allowedBlocks.isEmpty()
                    && allowedBlocks.size() < 60
                    && allowedBlocks.contains("minecraft:oak_log")
                    && !allowedBlocks.contains("minecraft:stone")
                    && !allowedBlocks.contains("minecraft:netherrack")) {
                allowedBlocks = new HashSet<>();
            }
        }
        previewHighlightEnabled = data.previewHighlight;
        noChainInClaimEnabled = data.noChainInClaim;
        // Anything other than exactly vein or tunnel, including null, becomes vein.
        lastMenu = (data.lastMenu != null && (data.lastMenu.equals("tunnel") || data.lastMenu.equals("vein")))
                ? data.lastMenu
                : "vein";
    }

    /** Reset all settings to defaults. */
    public static void resetToDefaults() {
        // Unlike the menu-specific resets, this also restores noChainInClaimEnabled and lastMenu.
        apply(new Data());
    }

    /** Reset only vein-menu settings to defaults. */
    public static void resetVeinDefaults() {
        // Leaves noChainInClaimEnabled and lastMenu unchanged; with Data's initial values it ends
        // with trigger mode 2, scaling off and an empty allow list.
        Data d = new Data();
        chainBreakingEnabled = true;
        leafDecayEnabled = d.leafDecay;
        autoReplantEnabled = d.autoReplant;
        pickupBoostEnabled = d.pickupBoost;
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        hardnessScalingEnabled = false;
        if (d.hardnessMode != null) {
            hardnessScalingEnabled = d.hardnessMode != 0;
        } else if (d.hardnessScaling != null) {
            hardnessScalingEnabled = d.hardnessScaling;
        }
        previewHighlightEnabled = d.previewHighlight;
        chainSizeScale = Math.clamp(d.chainSizeScale, MIN_CHAIN_SCALE, MAX_CHAIN_SCALE);
        durabilityReserve = Math.clamp(d.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
        leafDecayRange = Math.clamp(d.leafDecayRange, MIN_LEAF_DECAY_RANGE, MAX_LEAF_DECAY_RANGE);
        allowedBlocks = new HashSet<>();
    }

    /** Reset only tunnel-menu settings to defaults. */
    public static void resetTunnelDefaults() {
        // Touches only these two fields; everything else keeps its current value.
        Data d = new Data();
        previewHighlightEnabled = d.previewHighlight;
        noChainInClaimEnabled = d.noChainInClaim;
    }

    /** Persist current in-memory config to disk. No-op when synced from a server. */
    public static void save() {
        // Server-applied values stay in memory only and never replace the local file.
        if (syncedFromServer) {
            return;
        }
        Data data = new Data();
        data.chainBreaking = true;
        // invertTrigger is written beside triggerMode; modes 0 and 1 both store false, and apply
        // reads triggerMode first.
        data.triggerMode = Math.clamp(triggerMode, 0, 2);
        data.invertTrigger = (triggerMode == 2);
        data.leafDecay = leafDecayEnabled;
        data.autoReplant = autoReplantEnabled;
        data.pickupBoost = pickupBoostEnabled;
        data.chainSizeScale = chainSizeScale;
        data.durabilityReserve = durabilityReserve;
        data.leafDecayRange = leafDecayRange;
        data.allowedBlocks = new HashSet<>(allowedBlocks);
        data.previewHighlight = previewHighlightEnabled;
        data.noChainInClaim = noChainInClaimEnabled;
        data.hardnessScaling = hardnessScalingEnabled;
        data.lastMenu = (lastMenu != null ? lastMenu : "vein");
        save(data);
    }

    /**
     * Creates the exotherm folder if needed; a write failure is logged and in-memory settings are
     * unaffected.
     */
    private static void save(Data data) {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            ExothermButVeinminer.LOGGER.warn(
                    "[EXOTHERM-BUT-VEINMINER] could not write config/{}",
                    FILE_NAME,
                    e);
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("exotherm")
                .resolve(FILE_NAME);
    }

    /** Serialize effective (persisted) settings for server → client sync. */
    public static String toSyncJson() {
        // Builds the same Data as save() but returns the JSON, and does so even while
        // syncedFromServer is set.
        Data data = new Data();
        data.chainBreaking = true;
        data.triggerMode = Math.clamp(triggerMode, 0, 2);
        data.invertTrigger = (triggerMode == 2);
        data.leafDecay = leafDecayEnabled;
        data.autoReplant = autoReplantEnabled;
        data.pickupBoost = pickupBoostEnabled;
        data.chainSizeScale = chainSizeScale;
        data.durabilityReserve = durabilityReserve;
        data.leafDecayRange = leafDecayRange;
        data.allowedBlocks = new HashSet<>(allowedBlocks);
        data.previewHighlight = previewHighlightEnabled;
        data.noChainInClaim = noChainInClaimEnabled;
        data.hardnessScaling = hardnessScalingEnabled;
        data.lastMenu = (lastMenu != null ? lastMenu : "vein");
        return GSON.toJson(data);
    }

    /** Apply server-authoritative config on the client (runtime only). */
    public static void applySyncJson(String json) {
        Data data;
        try {
            // Malformed or empty JSON returns early, leaving both the settings and the sync flag
            // as they were.
            data = GSON.fromJson(json, Data.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (data == null) {
            return;
        }
        apply(data);
        // From here save() writes nothing until clearSync resets the flag.
        syncedFromServer = true;
    }

    public static void clearSync() {
        syncedFromServer = false;
    }

    /** Legacy config path (pre-config/exotherm). */
    private static Path oldPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * Moves the legacy file only when the new one does not exist yet; a failed move is ignored,
     * and load then finds no file at the new path and writes defaults there.
     */
    private static void migrateIfNeeded() {
        Path oldPath = oldPath();
        Path newPath = configPath();
        if (Files.exists(oldPath) && !Files.exists(newPath)) {
            try {
                Files.createDirectories(newPath.getParent());
                Files.move(oldPath, newPath);
            } catch (IOException ignored) {
            }
        }
    }
}
