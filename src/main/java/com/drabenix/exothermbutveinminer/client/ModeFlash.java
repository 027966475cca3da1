package com.drabenix.exothermbutveinminer.client;

import com.drabenix.exothermbutveinminer.Config;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Shows the vein / tunnel mode on the action bar once, each time it changes.
 */
@Environment(EnvType.CLIENT)
public final class ModeFlash {
    /** The mode last shown or taken as shown; a change from it is flashed. */
    private static String shown = "vein";

    private ModeFlash() {}

    /** Takes the current mode as shown, without showing anything. */
    public static void snap() {
        shown = Config.lastMenu;
    }

    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        // Without a player, the change stays pending and is flashed once a player exists.
        if (client.player == null) return;
        String mode = Config.lastMenu;
        // Objects.equals copes with a null mode. Any mode other than "tunnel" shows the vein
        // message.
        if (Objects.equals(mode, shown)) return;
        shown = mode;
        client.player.sendOverlayMessage(Component.translatable("tunnel".equals(mode)
                ? "gui.exothermbutveinminer.mode.tunnel"
                : "gui.exothermbutveinminer.mode.vein"));
    }
}
