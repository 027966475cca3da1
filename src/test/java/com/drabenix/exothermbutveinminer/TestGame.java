package com.drabenix.exothermbutveinminer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Test helper: starts the mod's entrypoints once per JVM, as the game does, and builds small worlds. */
public final class TestGame {
    public static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir();
    /**
     * The current file sits in an exotherm subdirectory; ConfigTest covers a legacy file directly
     * in CONFIG_DIR.
     */
    public static final Path CONFIG_FILE = CONFIG_DIR.resolve("exotherm").resolve("exothermbutveinminer.json");
    /** Whether the main entrypoint wrote the defaults file on its start in an empty config dir. */
    public static boolean defaultsWrittenOnStart;
    /** The Exotherm key category another Exotherm mod registered before this one started. */
    public static KeyMapping.Category preRegisteredCategory;
    private static boolean started;

    private TestGame() {}

    /**
     * Synchronized with the flag, so the entrypoints run only once per JVM, as in the game, though
     * every test's reset calls this.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        // Cleared first, so defaultsWrittenOnStart can only be true if the main entrypoint wrote
        // the file.
        deleteConfigDir();
        // Registered before the entrypoints, so ClientTest can check that both mappings reuse this
        // category instead of making their own.
        preRegisteredCategory = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("exotherm", "main"));
        for (ModInitializer m : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) m.onInitialize();
        // Checked between the two kinds of entrypoint, so only the main entrypoint's write counts.
        defaultsWrittenOnStart = Files.exists(CONFIG_FILE);
        for (ClientModInitializer m : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) m.onInitializeClient();
    }

    /** Starts the game if needed and puts back the default settings, with no sync, no trace and no config files. */
    public static void reset() {
        start();
        Config.clearSync();
        Config.resetToDefaults();
        VeinTrace.ENABLED = false;
        // Deleted last, so every test starts with no config file, whatever the calls above wrote.
        deleteConfigDir();
    }

    public static void deleteConfigDir() {
        // The dir may already be gone after an earlier delete.
        if (!Files.exists(CONFIG_DIR)) return;
        try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
            // Reverse order deletes each file before its directory, since Files.delete fails on a
            // non-empty directory.
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A survival player on a client without this mod, standing there with the tool in hand. */
    public static ServerPlayer player(MinecraftServer server, double x, double y, double z, Item tool) {
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        // No connection and no announced receivers: a client without this mod.
        server.placeNewPlayer(player, null, Set.of());
        player.setPos(x, y, z);
        player.getInventory().setSelectedItem(new ItemStack(tool));
        return player;
    }

    /** A client that started the mod's client entrypoint, joined to the server as that player. */
    public static Minecraft client(MinecraftServer server, ServerPlayer player, boolean singleplayer) {
        Minecraft client = new Minecraft();
        client.connect(server, player, singleplayer);
        return client;
    }

    /**
     * Bounds are inclusive on every axis; with a lower bound above the upper one, nothing is set.
     */
    public static void fill(Level level, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), state);
    }

    /**
     * Inclusive like fill, so both can take the same box.
     */
    public static int count(Level level, Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) if (level.getBlockState(new BlockPos(x, y, z)).is(block)) n++;
        return n;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Clicks the middle of the widget whose text starts with that label; fails when there is none. */
    public static void click(Screen screen, String label) {
        AbstractWidget w = widget(screen, label);
        // Button 0 is the left button.
        screen.mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0), false);
    }

    public static AbstractWidget widget(Screen screen, String label) {
        // The first match in children order wins, so a label must be a prefix of only the intended
        // widget.
        for (AbstractWidget w : screen.children()) if (w.getMessage().getString().startsWith(label)) return w;
        throw new AssertionError("no widget " + label + " on " + screen.getTitle().getString());
    }
}
