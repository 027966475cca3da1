package com.drabenix.exothermbutveinminer.client;

import com.drabenix.exothermbutveinminer.Config;
import com.drabenix.exothermbutveinminer.ConfigSync;
import com.drabenix.exothermbutveinminer.mixin.CategorySortOrderAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ExothermButVeinminerClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        VeinPreview.register();
        // Runs before any server connection, so the indicator starts from the locally saved mode.
        ModeFlash.snap(); // open on the saved mode

        // Adopt the server's values for the session. Skipped in Singleplayer,
        // where the integrated server already uses our own config.
        try {
            ClientPlayNetworking.registerGlobalReceiver(ConfigSync.ConfigPayload.TYPE, (payload, context) -> {
                // Defaults to singleplayer, so if the check fails the payload is ignored rather
                // than applied.
                boolean singleplayer = true;
                try { singleplayer = context.client().getSingleplayerServer() != null; } catch (Throwable ignore) {}
                if (!singleplayer) {
                    // The receiver may run off the client thread; config changes and the mode
                    // snapshot are deferred to it.
                    context.client().execute(() -> {
                        Config.applySyncJson(payload.json());
                        ModeFlash.snap();
                    });
                }
            });
        } catch (Throwable ignore) {}

        // Disconnect -> back to OUR own config.
        try {
            ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
                // Sync state is cleared before reload, so load() reads the local file, not server
                // values.
                Config.clearSync();
                try { Config.load(); } catch (Throwable ignore) {}
                ModeFlash.snap();
            });
        } catch (Throwable ignore) {}

        // Key bindings live in Exotherm's own controls category.
        KeyMapping.Category category = exothermCategory();

        KeyMapping openMenu = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.exothermbutveinminer.open_menu",
                resolveKeyboardInputType(),
                GLFW.GLFW_KEY_O,
                category
        ));
        KeyMapping toggleChain = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.exothermbutveinminer.toggle_chain",
                resolveKeyboardInputType(),
                GLFW.GLFW_KEY_LEFT_ALT,
                category
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drain the click queue: consumeClick() reports every queued press
            // exactly once, so no tap is lost between ticks.
            // Mode flip is ignored while the values are synced from a server.
            while (toggleChain.consumeClick()) {
                if (client.player == null) continue;
                // Clicks are still consumed while synced, so they do not pile up and fire after
                // disconnect.
                if (Config.syncedFromServer) continue;
                Config.toggleMode();
                Config.save();
            }
            while (openMenu.consumeClick()) {
                // Ignored while any screen is open, so pressing the key inside a menu never stacks
                // another one.
                if (client.gui.screen() != null) continue;
                if ("tunnel".equals(Config.lastMenu)) {
                    client.gui.setScreen(new ExtrasScreen(null));
                } else {
                    client.gui.setScreen(new ConfigScreen(null));
                }
            }
            ModeFlash.tick();
        });
    }

    private static KeyMapping.Category exothermCategory() {
        Identifier id = Identifier.fromNamespaceAndPath("exotherm", "main");
        // Reuses the category if another Exotherm mod already registered it; registering the same
        // id twice could conflict.
        for (KeyMapping.Category existing : CategorySortOrderAccessor.exotherm$sortOrder()) {
            if (existing.id().equals(id)) return existing;
        }
        return KeyMapping.Category.register(id);
    }

    /**
     * Looked up by name instead of a fixed constant, so the binding still resolves if the enum
     * constant names differ.
     */
    private static InputConstants.Type resolveKeyboardInputType() {
        // Prefer a keyboard type by its known names; otherwise take the first
        // type that is not the mouse.
        for (InputConstants.Type type : InputConstants.Type.values()) {
            String name = type.name();
            if (name.equals("KEYSYM") || name.equals("KEYCODE") || name.equals("KEY")) {
                return type;
            }
        }
        for (InputConstants.Type type : InputConstants.Type.values()) {
            if (!type.name().equals("MOUSE")) return type;
        }
        // Only reached if every input type is named MOUSE.
        throw new IllegalStateException("no keyboard entry");
    }
}
