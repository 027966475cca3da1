package com.drabenix.exothermbutveinminer.client;

import com.drabenix.exothermbutveinminer.Config;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ExothermButVeinminerModMenu implements ModMenuApi {
    // Opens the tunnel screen when it was the last menu, else the vein screen.
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Config.lastMenu is read each time the screen opens, not when the factory is made.
        return parent -> {
            if ("tunnel".equals(Config.lastMenu)) return new ExtrasScreen(parent);
            return new ConfigScreen(parent);
        };
    }
}
