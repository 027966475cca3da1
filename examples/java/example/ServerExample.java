// Example of the server side: plays the host's part on the stand-in game (a small world, a survival
// player breaking blocks, server ticks) with the mod's main entrypoint loaded from fabric.mod.json.
package example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

/**
 * Builds a small world and breaks one block of each kind a chain can start from, printing what is
 * left afterwards. Inside x 90 to 140 and z 90 to 110 it lays stone, a 7-block coal vein, an oak
 * tree on dirt and a mature 4 by 3 wheat field. It then places a player and, for each target,
 * positions them with a tool, breaks the block through the player's game mode and ticks the
 * server. It prints block counts, items picked up, experience and tool damage. The static level is
 * assigned once in main and read by fill, count and the breaks, and ClientExample reuses
 * clearConfig.
 */
public final class ServerExample {
    /**
     * This is null until main assigns it, so fill and count work only after that.
     */
    private static ServerLevel level;

    public static void main(String[] args) throws IOException {
        clearConfig();
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        MinecraftServer server = new MinecraftServer(16);
        level = server.overworld();
        // The box is inclusive on every axis: 51 by 4 by 21 gives 4284 stone blocks, with the
        // surface layer at y 63.
        fill(90, 60, 90, 140, 63, 110, Blocks.STONE);
        // A coal vein of 7 blocks, open to the surface.
        for (BlockPos p : new BlockPos[] {at(100, 63, 100), at(101, 63, 100), at(102, 63, 100), at(101, 63, 101), at(102, 63, 101), at(103, 63, 101), at(101, 62, 100)}) {
            // Each ore replaces stone; the seven touch one another, the last one sitting under
            // 101,63,100.
            level.setBlockAndUpdate(p, Blocks.COAL_ORE.defaultBlockState());
        }
        // An oak tree on dirt: a 5-block trunk with a crown of leaves.
        level.setBlockAndUpdate(at(120, 63, 100), Blocks.DIRT.defaultBlockState());
        // Leaves go in first so that the trunk below overwrites the three leaf spots it passes
        // through, which leaves 72 of the 75.
        fill(118, 66, 98, 122, 68, 102, Blocks.OAK_LEAVES);
        fill(120, 64, 100, 120, 68, 100, Blocks.OAK_LOG);
        // A mature wheat field of 4 x 3 on farmland.
        fill(130, 63, 100, 133, 63, 102, Blocks.FARMLAND);
        // Age 7 is the value passed as mature; the 12 plants stand at y 64 on the farmland at y
        // 63.
        for (int x = 130; x <= 133; x++) for (int z = 100; z <= 102; z++) level.setBlockAndUpdate(at(x, 64, z), ((CropBlock) Blocks.WHEAT).getStateForAge(7));

        ServerPlayer player = new ServerPlayer(server, level);
        server.placeNewPlayer(player, null, Set.of());

        System.out.println("== vein: breaking coal ore at 100,63,100 with an iron pickaxe");
        stand(player, 100, 64, 103, Items.IRON_PICKAXE);
        player.gameMode.destroyBlock(at(100, 63, 100));
        // Counting before and after one tick shows whether the extra blocks go at once or on later
        // server ticks.
        System.out.println("coal ore left right after the break: " + count(Blocks.COAL_ORE));
        tick(server, 1);
        System.out.println("coal ore left after 1 tick: " + count(Blocks.COAL_ORE));
        tick(server, 20);
        report(player, Blocks.COAL_ORE);

        System.out.println("== tree: breaking the bottom log at 120,64,100 with an iron axe");
        stand(player, 121, 64, 101, Items.IRON_AXE);
        player.gameMode.destroyBlock(at(120, 64, 100));
        tick(server, 20);
        report(player, Blocks.OAK_LOG);
        System.out.println("oak leaves left: " + count(Blocks.OAK_LEAVES) + ", sapling replanted at 120,64,100: "
                + level.getBlockState(at(120, 64, 100)).is(Blocks.OAK_SAPLING));

        System.out.println("== crops: breaking mature wheat at 130,64,100 with an empty hand");
        // An air item gives an empty stack, so this break is made with an empty hand.
        stand(player, 131, 64, 99, Items.AIR);
        player.gameMode.destroyBlock(at(130, 64, 100));
        tick(server, 20);
        int replanted = 0;
        for (int x = 130; x <= 133; x++) for (int z = 100; z <= 102; z++) {
            // Only states exactly equal to age-0 wheat count, so a plant with any other state does
            // not.
            if (level.getBlockState(at(x, 64, z)).equals(((CropBlock) Blocks.WHEAT).getStateForAge(0))) replanted++;
        }
        // 12 is the 4 by 3 field.
        System.out.println("wheat picked up: " + player.getInventory().countItem(Blocks.WHEAT.asItem()) + ", replanted at age 0: " + replanted + " of 12");
    }

    /** Starts from a fresh game directory, with no config left by an earlier run. */
    static void clearConfig() throws IOException {
        // The config directory is taken from the loader, which is the same place the mod
        // initialisers look.
        Path config = FabricLoader.getInstance().getConfigDir();
        // A missing directory means there is nothing to clear.
        if (!Files.exists(config)) return;
        // Reverse path order puts each entry before its parent directory, for example config/a/b
        // before config/a before config, so every directory is empty by the time it is deleted.
        // toList finishes the walk before anything is deleted.
        try (Stream<Path> files = Files.walk(config)) { for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p); }
    }

    private static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    private static void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        // Both corners are inclusive, and each block is set through setBlockAndUpdate, so
        // neighbour updates run as each one is placed.
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) level.setBlockAndUpdate(at(x, y, z), block.defaultBlockState());
    }

    /**
     * The position is set directly with no movement checks, and the held item is replaced by a
     * fresh undamaged stack.
     */
    private static void stand(ServerPlayer player, double x, double y, double z, Item tool) {
        player.setPos(x, y, z);
        player.getInventory().setSelectedItem(new ItemStack(tool));
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    private static int count(Block block) {
        int n = 0;
        // This scans the box x 90 to 140, y 60 to 70, z 90 to 110, which holds every block main
        // places; anything outside it is not counted.
        for (int x = 90; x <= 140; x++) for (int y = 60; y <= 70; y++) for (int z = 90; z <= 110; z++) if (level.getBlockState(at(x, y, z)).is(block)) n++;
        return n;
    }

    private static void report(ServerPlayer player, Block block) {
        ItemStack tool = player.getMainHandItem();
        // Experience is the player's running total, so each report includes the experience from
        // the breaks before it.
        System.out.println(BuiltInRegistries.BLOCK.getKey(block) + " left: " + count(block) + ", picked up: " + player.getInventory().countItem(block.asItem())
                + ", experience: " + player.totalExperience + ", " + tool.getItem() + " damage " + tool.getDamageValue() + "/" + tool.getMaxDamage());
    }
}
