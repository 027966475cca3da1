// Stand-in for Minecraft: collects what a screen draws; texts and tooltips are recorded as lines, the rest is not rendered.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public List<String> lines() { return lines; }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public void item(ItemStack stack, int x, int y) {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { lines.add(text); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void setComponentTooltipForNextFrame(Font font, List<Component> tooltip, int x, int y) {
        for (Component c : tooltip) lines.add("tooltip: " + c.getString());
    }
}
