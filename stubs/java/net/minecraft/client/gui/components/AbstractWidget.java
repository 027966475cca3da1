// Stand-in for Minecraft: a GUI widget with bounds, message, tooltip, active and visible states.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    private Component message;
    private Tooltip tooltip;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** An active, visible widget under the cursor takes the click. */
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Any mouse button clicks a widget here, while Minecraft's widgets take only the left
        // button by default.
        if (!active || !isMouseOver(click.x(), click.y())) return false;
        onClick(click, doubleClick);
        return true;
    }

    protected abstract void onClick(MouseButtonEvent click, boolean doubleClick);

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        var font = Minecraft.getInstance().font;
        graphics.text(font, message, x, y, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
        if (tooltip != null && isMouseOver(mouseX, mouseY)) graphics.setComponentTooltipForNextFrame(font, List.of(tooltip.message()), mouseX, mouseY);
    }
}
