// Stand-in for Minecraft: a slider; a click sets its value (0 to 1) from the cursor's x.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * Dragging and arrow keys never move this stub's slider; Minecraft's slider also sets its
     * value from the cursor while dragged.
     */
    @Override protected void onClick(MouseButtonEvent click, boolean doubleClick) {
        double old = value;
        value = Math.clamp((click.x() - (getX() + 4)) / (double) (width - 8), 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }
}
