// Example of the client side: plays the host's part on the stand-in game (a client in singleplayer, key
// presses, screens opened, clicked and closed, a rendered frame) with the mod's main, client and modmenu
// entrypoints loaded from fabric.mod.json.
package example;

import java.io.IOException;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import org.lwjgl.glfw.GLFW;

/**
 * Runs one scripted client session and prints what each step shows. It clears the config, runs the
 * main and then the client entrypoints, connects a client to a server, and ticks once. It then
 * presses keys, works the screens that open and prints each rendered state, asks every Mod Menu
 * entrypoint for its config screen, and counts the outline boxes drawn over a small coal vein. The
 * helpers keep no state of their own: press ticks the client after each key click, show renders a
 * screen into a text extractor, and click finds a widget by label and clicks its centre.
 */
public final class ClientExample {
    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        // This runs before any entrypoint, so whatever config they load starts with nothing left
        // by an earlier run.
        ServerExample.clearConfig();
        Minecraft client = new Minecraft();
        for (ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        // Client initialisers run only after every main initialiser has run.
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        MinecraftServer server = new MinecraftServer(0);
        client.connect(server, new ServerPlayer(server, server.overworld()), true);
        // One tick after connecting, before any key is pressed.
        client.tick();

        System.out.println("== Left Alt twice");
        press(client, GLFW.GLFW_KEY_LEFT_ALT);
        press(client, GLFW.GLFW_KEY_LEFT_ALT);
        // Only the overlay messages queued by the two ticks above are printed here.
        client.gui.overlayMessages().forEach(m -> System.out.println("action bar: " + m.getString()));

        System.out.println("== O opens the menu");
        press(client, GLFW.GLFW_KEY_O);
        // The screen is read after press has ticked, because the O press only takes effect during
        // that tick.
        Screen vein = client.gui.screen();
        show(vein);
        // A missing label does nothing, so a renamed button makes the later output differ without
        // failing.
        click(vein, "Trigger");
        ((EditBox) clickAt(vein, vein.children().get(0))).insertText("log");
        show(vein);
        System.out.println("clicking the first row");
        // This clicks at a fixed height of 80, 10 pixels in from the first child's left edge,
        // rather than at a widget's centre.
        vein.mouseClicked(new MouseButtonEvent(vein.children().get(0).getX() + 10, 80, 0), false);
        show(vein);
        click(vein, "Tunnel mode");
        // The screen is read again because the Tunnel mode click may have replaced the screen
        // shown.
        Screen tunnel = client.gui.screen();
        show(tunnel);
        click(tunnel, "Trigger");
        click(tunnel, "Claim guard");
        click(tunnel, "Outline");
        click(tunnel, "Done");
        // Printing the screen after Done shows whether that click closed it.
        System.out.println("screen after Done: " + client.gui.screen());

        System.out.println("== Mod Menu");
        for (ModMenuApi api : loader.getEntrypoints("modmenu", ModMenuApi.class)) {
            // create gets null for the parent screen; only the title of the created screen is
            // printed.
            System.out.println("Mod Menu opens: " + api.getModConfigScreenFactory().create(null).getTitle().getString());
        }

        System.out.println("== Outline preview of a coal vein under the crosshair, in vein mode, sneaking");
        press(client, GLFW.GLFW_KEY_LEFT_ALT);
        // Four coal ores in a row at x 0 to 3, y 60, z 0, each touching the next through a face.
        for (int x = 0; x < 4; x++) server.overworld().setBlockAndUpdate(new BlockPos(x, 60, 0), Blocks.COAL_ORE.defaultBlockState());
        client.player.getInventory().setSelectedItem(new ItemStack(Items.IRON_PICKAXE));
        client.player.setShiftKeyDown(true);
        // The crosshair target is set directly to the first ore instead of coming from a ray
        // trace.
        client.hitResult = new BlockHitResult(new BlockPos(0, 60, 0), false);
        // This tick lets end-of-tick handlers, such as the preview's collector, see the sneaking
        // player holding a pickaxe and aiming at the ore.
        client.tick();
        System.out.println("outline boxes drawn: " + client.gameRenderer.renderLevel().getBuffer(
                net.minecraft.client.renderer.rendertype.RenderTypes.lines()).lineBoxes().size());
        client.disconnect();
    }

    private static void press(Minecraft client, int key) {
        // The click is counted on the key mapping bound to that key; the following tick is what
        // lets handlers consume it.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
        client.tick();
    }

    private static void show(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The screen renders with the mouse at -1, -1 and a partial tick of 0, and the text lines
        // it emits are joined with " | ".
        screen.extractRenderState(graphics, -1, -1, 0);
        System.out.println("[" + screen.getTitle().getString() + "] " + String.join(" | ", graphics.lines()));
    }

    private static void click(Screen screen, String label) {
        for (AbstractWidget w : screen.children()) {
            // A prefix match still finds a button whose message has more text after the label;
            // only the first match is clicked.
            if (w.getMessage().getString().startsWith(label)) {
                clickAt(screen, w);
                System.out.println("clicked " + label + " -> " + w.getMessage().getString());
                return;
            }
        }
    }

    private static AbstractWidget clickAt(Screen screen, AbstractWidget w) {
        // The click lands on the widget's centre; for a widget at x 100 with width 150, that is x
        // 175.0.
        screen.mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0), false);
        return w;
    }
}
