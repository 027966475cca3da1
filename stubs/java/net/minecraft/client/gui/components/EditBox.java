// Stand-in for Minecraft: a text field; typed text is inserted and reported to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint = Component.literal("");
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    /**
     * Text always goes at the end here, while Minecraft's edit box inserts at the cursor and
     * replaces any selection.
     */
    public void insertText(String text) {
        if (!editable) return;
        String next = value + text;
        value = next.length() > maxLength ? next.substring(0, maxLength) : next;
        if (responder != null) responder.accept(value);
    }

    @Override protected void onClick(MouseButtonEvent click, boolean doubleClick) {}

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible) graphics.text(net.minecraft.client.Minecraft.getInstance().font, value.isEmpty() ? hint.getString() : value, getX(), getY(), 0xFFFFFFFF, false);
    }
}
