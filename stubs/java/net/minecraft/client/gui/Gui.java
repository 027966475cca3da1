// Stand-in for Minecraft: the in-game GUI, holding the open screen and the action bar messages shown.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class Gui {
    public static final int WIDTH = 427, HEIGHT = 240;
    private final Minecraft minecraft;
    private final List<Component> overlayMessages = new ArrayList<>();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() { return screen; }

    /** Opens the screen, initialised at the gui size; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(minecraft, WIDTH, HEIGHT);
    }

    /**
     * Appends every message, where Minecraft keeps only the latest one.
     */
    public void setOverlayMessage(Component message) { overlayMessages.add(message); }

    public List<Component> overlayMessages() { return overlayMessages; }
}
