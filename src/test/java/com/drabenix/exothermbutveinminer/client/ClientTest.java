/*
 * Checks the client side: the key mappings, the two menu screens, the mode message, the break
 * preview and the Mod Menu entry. Tests press a key and then call client.tick, which is when the
 * click is acted on, or click widgets found by label, and read results from Config, the saved
 * file, the open screen or what was drawn. setUp deletes the config files, so saved sees only what
 * the test itself saved.
 */
package com.drabenix.exothermbutveinminer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.exothermbutveinminer.Config;
import com.drabenix.exothermbutveinminer.TestGame;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClientTest {
    private final MinecraftServer server = new MinecraftServer(0);

    @BeforeEach
    void setUp() { TestGame.reset(); }

    /** A singleplayer client, so the join sync leaves the config alone. */
    private Minecraft joined() {
        return TestGame.client(server, TestGame.player(server, 0, 61, 0, Items.AIR), true);
    }

    /**
     * Clicks whatever mapping is bound to that GLFW key; nothing happens until the next
     * client.tick.
     */
    private static void press(int key) { KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key)); }

    /**
     * Runs the screen's render extraction into a fresh collector and returns the text lines it
     * drew.
     */
    private static List<String> drawn(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractRenderState(g, 0, 0, 0);
        return g.lines();
    }

    /**
     * Throws IOException if nothing was saved since setUp deleted the config dir.
     */
    private static String saved() throws IOException { return Files.readString(TestGame.CONFIG_FILE); }

    @Test
    void bothMappingsUseThePreRegisteredExothermCategory() {
        // The same instance, not an equal one: the mod reuses the category TestGame.start
        // registered before the entrypoints ran.
        assertSame(TestGame.preRegisteredCategory, KeyMapping.get("key.exothermbutveinminer.open_menu").getCategory());
        assertSame(TestGame.preRegisteredCategory, KeyMapping.get("key.exothermbutveinminer.toggle_chain").getCategory());
    }

    @Test
    void leftAltFlipsModeAndSavesUnlessSynced() throws IOException {
        Minecraft client = joined();
        press(GLFW.GLFW_KEY_LEFT_ALT);
        client.tick();
        assertEquals("tunnel", Config.lastMenu);
        // The flip is written to the file at once.
        assertTrue(saved().contains("\"lastMenu\": \"tunnel\""));
        Config.syncedFromServer = true; // as while on a server
        press(GLFW.GLFW_KEY_LEFT_ALT);
        client.tick();
        // While synced the second press leaves the mode at tunnel.
        assertEquals("tunnel", Config.lastMenu);
    }

    @Test
    void oOpensTheLastMenuButNeverOverAScreen() {
        Minecraft client = new Minecraft();
        press(GLFW.GLFW_KEY_O);
        client.tick();
        Screen vein = assertInstanceOf(ConfigScreen.class, client.gui.screen());
        press(GLFW.GLFW_KEY_O);
        client.tick();
        // With a screen already open, O leaves that very screen in place.
        assertSame(vein, client.gui.screen());
        client.gui.setScreen(null);
        Config.lastMenu = "tunnel";
        press(GLFW.GLFW_KEY_O);
        client.tick();
        // With tunnel as the last menu, O opens the tunnel screen instead.
        assertInstanceOf(ExtrasScreen.class, client.gui.screen());
    }

    @Test
    void veinScreenSearchNarrowsTheListAndARowClickTogglesItsBlock() {
        Screen screen = new ConfigScreen();
        new Minecraft().gui.setScreen(screen);
        EditBox search = (EditBox) screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        // After typing, one row shows ON and Iron Ore is drawn.
        search.insertText("iron");
        List<String> lines = drawn(screen);
        assertTrue(lines.contains("Iron Ore"));
        assertEquals(1, lines.stream().filter("ON"::equals).count(), "one row left");
        // the first row of the list, under the search box
        screen.mouseClicked(new MouseButtonEvent(search.getX() + 10, search.getY() + search.getHeight() + 20, 0), false);
        // The click turned iron ore off and left coal ore, outside the filtered list, on.
        assertFalse(Config.isBlockAllowedId("minecraft:iron_ore"));
        assertTrue(Config.isBlockAllowedId("minecraft:coal_ore"));
    }

    @Test
    void veinScreenTriggerCyclesAndGatesHardnessThenDoneSavesAndCloses() throws IOException {
        Minecraft client = new Minecraft();
        Screen screen = new ConfigScreen();
        client.gui.setScreen(screen);
        // One click lands on mode 0, where the Hardness button is inactive; the next lands on 1
        // and activates it.
        TestGame.click(screen, "Trigger");
        assertEquals(0, Config.triggerMode);
        assertFalse(TestGame.widget(screen, "Hardness").active);
        TestGame.click(screen, "Trigger");
        assertEquals(1, Config.triggerMode);
        assertTrue(TestGame.widget(screen, "Hardness").active);
        TestGame.click(screen, "Done");
        assertNull(client.gui.screen());
        // Done both closes the screen and writes the new mode to the file.
        assertTrue(saved().contains("\"triggerMode\": 1"));
    }

    @Test
    void tunnelScreenClaimGuardGoodItemsVeinModeAndDone() throws IOException {
        Minecraft client = new Minecraft();
        Screen screen = new ExtrasScreen(null);
        client.gui.setScreen(screen);
        // GoodItems starts inactive under the default settings.
        assertFalse(TestGame.widget(screen, "GoodItems").active);
        TestGame.click(screen, "Claim guard");
        assertTrue(Config.noChainInClaimEnabled);
        TestGame.click(screen, "Done");
        assertNull(client.gui.screen());
        // The field is saved under the key noChainInClaim.
        assertTrue(saved().contains("\"noChainInClaim\": true"));
        client.gui.setScreen(new ExtrasScreen(null));
        // The Vein mode button replaces the tunnel screen with the vein screen.
        TestGame.click(client.gui.screen(), "Vein mode");
        assertInstanceOf(ConfigScreen.class, client.gui.screen());
    }

    @Test
    void modeFlashShowsEachChangeOnce() {
        Minecraft client = joined();
        client.tick();
        client.gui.overlayMessages().clear();
        press(GLFW.GLFW_KEY_LEFT_ALT);
        client.tick();
        // A second tick with no press adds no message, so each change shows once.
        client.tick();
        press(GLFW.GLFW_KEY_LEFT_ALT);
        client.tick();
        assertEquals(List.of("Tunnel mode", "Vein mode"), client.gui.overlayMessages().stream().map(Component::getString).toList());
    }

    /**
     * Aims the client at that block and ticks; the result is the number of boxes drawn in the
     * lines buffer, one per block the preview marks.
     */
    private static int outlined(Minecraft client, int x, int y, int z) {
        client.hitResult = new BlockHitResult(new BlockPos(x, y, z), false);
        client.tick();
        return client.gameRenderer.renderLevel().getBuffer(RenderTypes.lines()).lineBoxes().size();
    }

    @Test
    void previewOutlinesOnlyWhatTheBreakWouldTakeAndOnlyWithOutlineOn() {
        TestGame.fill(server.overworld(), 0, 60, 0, 2, 60, 0, Blocks.IRON_ORE.defaultBlockState());
        TestGame.fill(server.overworld(), 14, 60, 0, 17, 60, 0, Blocks.IRON_ORE.defaultBlockState()); // chunk border after x 15
        TestGame.fill(server.overworld(), -1, 59, 7, 1, 61, 10, Blocks.STONE.defaultBlockState());
        // A sapling set inside a stone box, the target for the tunnel case.
        server.overworld().setBlockAndUpdate(new BlockPos(0, 60, 8), Blocks.OAK_SAPLING.defaultBlockState());
        Minecraft client = joined();
        // The player joined empty-handed, so a pickaxe is put in hand for the ore cases.
        client.player.getInventory().setSelectedItem(new ItemStack(Items.IRON_PICKAXE));
        Config.previewHighlightEnabled = true;
        // All three ores at x 0 to 2 are outlined.
        assertEquals(3, outlined(client, 0, 60, 0));
        Config.noChainInClaimEnabled = true;
        // With the claim guard on, only x 14 and 15 are outlined, the two before the chunk border.
        assertEquals(2, outlined(client, 14, 60, 0));
        Config.lastMenu = "tunnel";
        assertEquals(0, outlined(client, 0, 60, 8)); // the break handler never chains from a sapling
        Config.previewHighlightEnabled = false;
        // With outline off nothing is drawn, even for the row that gave three.
        assertEquals(0, outlined(client, 0, 60, 0));
    }

    @Test
    void modMenuOpensTheLastUsedMenu() {
        ConfigScreenFactory<?> factory = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory();
        // The factory picks the screen from lastMenu on each create call: vein by default, tunnel
        // after the change.
        assertInstanceOf(ConfigScreen.class, factory.create(null));
        Config.lastMenu = "tunnel";
        assertInstanceOf(ExtrasScreen.class, factory.create(null));
    }
}
