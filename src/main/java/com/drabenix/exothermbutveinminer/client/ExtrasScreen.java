/*
 * Shows the tunnel-mode settings screen and writes each change straight into Config's static
 * fields as the user clicks. init lays out two columns from fractions of the screen size. The left
 * column holds four cycle buttons, recorded in `gated` in a fixed order. The right column holds a
 * launcher for the optional GoodItems screen, and a bottom row holds Reset, Vein mode and Done.
 * refreshGating then sets which widgets are active, finding Hardness by its position in `gated`.
 * onClose commits through Config.onTunnelMenuClose, saves, and returns to the parent.
 */
package com.drabenix.exothermbutveinminer.client;

import com.drabenix.exothermbutveinminer.Config;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public final class ExtrasScreen extends Screen {
    /**
     * Screen to return to on close. It is also handed to ConfigScreen on a mode switch, so both
     * menus lead back to the same place; null closes to the game.
     */
    private final Screen parent;
    /**
     * Order is Outline, Trigger, Hardness, Claim guard; refreshGating relies on Hardness being
     * index 2, so inserting a widget earlier shifts that index.
     */
    private final List<AbstractWidget> gated = new ArrayList<>();
    /**
     * Null until init runs, which is why refreshGating checks it.
     */
    private Button gooditemsBtn;

    public ExtrasScreen(Screen parent) {
        super(Component.translatable("gui.exothermbutveinminer.tunnel_mode.title"));
        this.parent = parent;
    }

    // ExothermButGoodItems is optional: its screen is looked up by class name,
    // so there is no compile-time dependency on the other mod.
    private static boolean isGooditemsLoaded() {
        try { return FabricLoader.getInstance().isModLoaded("exothermbutgooditems"); }
        catch (Throwable t) { return false; }
    }

    /**
     * Needs a public no-argument constructor; any failure, or an instance that is not a Screen,
     * leaves the current screen open without error.
     */
    private void openGooditems() {
        try {
            var c = Class.forName("com.drabenix.exothermbutgooditems.client.GoodItemsScreen");
            Object s = c.getDeclaredConstructor().newInstance();
            if (s instanceof Screen scr) minecraft.gui.setScreen(scr);
        } catch (Throwable ignored) {}
    }

    @Override
    protected void init() {
        // init can run more than once on the same screen, so both lists are emptied first and
        // index 2 of `gated` always means this build's Hardness.
        clearWidgets();
        gated.clear();

        // Two columns sized as fractions of the screen.
        int leftW = (int) (width * 0.35);
        // The fractions add up to 0.875 with side margins of 0.125 on each side; width 400 gives
        // leftW 140, leftX 50, rightX 210.
        int rightW = (int) (width * 0.35);
        int side = (int) (width * 0.125);
        int gap = (int) (width * 0.05);
        int leftX = side;
        int rightX = leftX + leftW + gap;
        int top = 32;
        int contentH = (int) (height * 0.75);
        // Example: height 240 gives contentH 180 and bottom 212, clamped to 200 to leave 40 px for
        // the button row.
        int bottom = top + contentH;
        if (bottom > height - 40) bottom = height - 40;

        // Rows shrink to 18 px below 300 px of height; the gap is 1.5% of height held to 4..8, so
        // height 240 gives 3.6, cast to 3, raised to 4.
        int dynRowH = height < 300 ? 18 : 20;
        int dynGap = (int) (height * 0.015);
        if (dynGap < 4) dynGap = 4;
        if (dynGap > 8) dynGap = 8;
        // Rows stack from the top of the left column.
        int row = top + 12;

        // One shared width for all left-column widgets, clamped to the column.
        int longest = font.width(Component.literal("Claim guard"));
        // With leftW 140 and a label narrower than 58 px, widgetW is 128 and widgetX is leftX + 6;
        // the 120 fallback only kicks in on very narrow screens, and widgetW never exceeds the
        // column.
        int widgetW = Math.max(leftW - 12, longest + 70);
        if (widgetW < 120) widgetW = Math.max(80, leftW - 10);
        if (widgetW > leftW) widgetW = leftW;
        int widgetX = leftX + (leftW - widgetW) / 2;

        // Row 0: Outline.
        CycleButton<Boolean> outline = CycleButton.booleanBuilder(
                        Component.literal("On"),
                        Component.literal("Off"),
                        Config.previewHighlightEnabled)
                .create(widgetX, row, widgetW, dynRowH,
                        Component.literal("Outline"),
                        (button, value) -> Config.previewHighlightEnabled = value);
        outline.setTooltip(Tooltip.create(
                Component.translatable("gui.exothermbutveinminer.preview.tooltip")));
        addRenderableWidget(outline);
        gated.add(outline);

        // Row 1: Trigger. Three states - Off / Sneak / No sneak.
        row += dynRowH + dynGap;
        // Any value other than 1 or 2 shows as Off. The callback re-gates at once so Hardness
        // greys out the moment Off is chosen.
        CycleButton<Integer> trigger = CycleButton.builder(v -> v == 1 ? Component.literal("Sneak")
                        : (v == 2 ? Component.literal("No sneak") : Component.literal("Off")), Config.triggerMode)
                .withValues(0, 1, 2)
                .create(widgetX, row, widgetW, dynRowH,
                        Component.literal("Trigger"),
                        (button, value) -> { Config.setTriggerMode(value); refreshGating(); });
        trigger.setTooltip(Tooltip.create(
                Component.translatable("gui.exothermbutveinminer.trigger_mode.tooltip")));
        addRenderableWidget(trigger);
        gated.add(trigger);

        // Row 2: Hardness. Only active while the trigger is not Off.
        row += dynRowH + dynGap;
        CycleButton<Boolean> hard = CycleButton.booleanBuilder(
                        Component.literal("On"),
                        Component.literal("Off"),
                        Config.hardnessScalingEnabled)
                .create(widgetX, row, widgetW, dynRowH,
                        Component.literal("Hardness"),
                        (button, value) -> Config.hardnessScalingEnabled = value);
        hard.setTooltip(Tooltip.create(
                Component.translatable("gui.exothermbutveinminer.tunnel_hardness.tooltip")));
        addRenderableWidget(hard);
        gated.add(hard);

        // Row 3: Claim guard.
        row += dynRowH + dynGap;
        CycleButton<Boolean> claim = CycleButton.booleanBuilder(
                        Component.literal("On"),
                        Component.literal("Off"),
                        Config.noChainInClaimEnabled)
                .create(widgetX, row, widgetW, dynRowH,
                        Component.literal("Claim guard"),
                        (button, value) -> Config.noChainInClaimEnabled = value);
        claim.setTooltip(Tooltip.create(
                Component.translatable("gui.exothermbutveinminer.claim.tooltip")));
        addRenderableWidget(claim);
        gated.add(claim);

        // ===== GoodItems launcher (right column) =====
        // Without ExothermButGoodItems the button stays inactive and its
        // tooltip says the mod is missing.
        boolean hasGooditems = isGooditemsLoaded();
        // The right column starts on the same row as the left; it uses the same narrow-screen
        // fallback but no label-based minimum.
        int rRow = top + 12;
        int rWidgetW = rightW - 12;
        if (rWidgetW < 120) rWidgetW = Math.max(80, rightW - 10);
        int rWidgetX = rightX + (rightW - rWidgetW) / 2;

        Button gooditems = Button.builder(
                        Component.translatable("gui.exothermbutveinminer.gooditems"),
                        btn -> { if (hasGooditems) openGooditems(); })
                .bounds(rWidgetX, rRow, rWidgetW, dynRowH)
                .build();
        gooditems.setTooltip(Tooltip.create(Component.translatable(
                hasGooditems ? "gui.exothermbutveinminer.gooditems.tooltip"
                             : "gui.exothermbutveinminer.gooditems.missing.tooltip")));
        addRenderableWidget(gooditems);
        gooditemsBtn = gooditems;

        // ===== Reset / Vein mode / Done buttons =====
        // Centered in the space below the content, clamped so the buttons
        // never get clipped off-screen.
        int remaining = height - bottom;
        // Example: height 240, bottom 200, row 18 gives 200 + 20 - 9 = 211. The second clamp runs
        // last, so when space is tight it takes precedence over the off-screen check.
        int bottomY = bottom + remaining / 2 - dynRowH / 2;
        if (bottomY + dynRowH > height - 4) bottomY = height - dynRowH - 4;
        if (bottomY < bottom + 4) bottomY = bottom + 4;
        int gapBtn = (int) (width * 0.02);
        if (gapBtn < 6) gapBtn = 6;
        if (gapBtn > 18) gapBtn = 18;
        // The widest of the three labels plus 24 px of padding, held to 80..160. It is then capped
        // at 28% of the width with a floor of 60, so width 400 caps it at 112.
        int btnW = Math.max(font.width(Component.translatable("gui.exothermbutveinminer.reset")),
                       Math.max(font.width(Component.translatable("gui.exothermbutveinminer.vein_mode")),
                                font.width(CommonComponents.GUI_DONE))) + 24;
        if (btnW < 80) btnW = 80;
        if (btnW > 160) btnW = 160;
        int maxBtnW = (int) (width * 0.28);
        if (btnW > maxBtnW) btnW = Math.max(60, maxBtnW);

        // Three equal buttons sized to the widest label.
        int totalW = 3 * btnW + 2 * gapBtn;
        // Left edge of the centered group; btnW 112 and gapBtn 8 give totalW 352 and centerX 24 at
        // width 400.
        int centerX = width / 2 - totalW / 2;
        Button reset = Button.builder(Component.translatable("gui.exothermbutveinminer.reset"),
                        btn -> resetTunnelToDefaults())
                .bounds(centerX, bottomY, btnW, dynRowH)
                .build();
        // Vein mode: switch to the vein menu, keeping the same parent.
        Button veinMode = Button.builder(Component.translatable("gui.exothermbutveinminer.vein_mode"),
                        btn -> minecraft.gui.setScreen(new ConfigScreen(parent)))
                .bounds(centerX + btnW + gapBtn, bottomY, btnW, dynRowH)
                .build();
        // Done: saves via onClose(), then returns to the parent screen.
        Button done = Button.builder(CommonComponents.GUI_DONE, btn -> onClose())
                .bounds(centerX + btnW + gapBtn + btnW + gapBtn, bottomY, btnW, dynRowH)
                .build();
        reset.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.reset.tooltip")));
        veinMode.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.vein_mode.tooltip")));
        done.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.done.tooltip")));
        addRenderableWidget(reset);
        addRenderableWidget(veinMode);
        addRenderableWidget(done);

        refreshGating();
    }

    /**
     * Resets only the tunnel settings in Config; the vein menu's values are left to ConfigScreen.
     */
    private void resetTunnelToDefaults() {
        Config.resetTunnelDefaults();
        // Values changed under the widgets - rebuild them to show the new values.
        rebuildWidgets();
        refreshGating();
    }

    /** Enable/disable Hardness + the GoodItems button from the current values. */
    private void refreshGating() {
        // Asked again on every call rather than cached, so the button state follows the loader's
        // answer.
        boolean hasGooditems = isGooditemsLoaded();
        // All controls active; Hardness is gated only on the trigger (Off disables it).
        for (AbstractWidget b : gated) b.active = true;
        // The size guard keeps this from indexing an empty list if called before init. Trigger 0
        // (Off) disables Hardness; 1 and 2 enable it.
        if (gated.size() >= 3) gated.get(2).active = (Config.triggerMode != 0); // Hardness
        if (gooditemsBtn != null) gooditemsBtn.active = hasGooditems; // dead without the peer mod
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Half-transparent black backdrop over the whole screen.
        g.fill(0, 0, width, height, 0x80000000);
        int center = width / 2;
        // Drawn before super so the widgets paint over the backdrop and title; the title is white
        // with a shadow, 7 px from the top.
        g.text(font, title, center - font.width(title) / 2, 7, 0xFFFFFFFF, true);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Closing commits the tunnel settings.
        Config.onTunnelMenuClose();
        // Saves after onTunnelMenuClose so whatever that call applies to Config is what gets
        // written.
        Config.save();
        if (parent != null) {
            minecraft.gui.setScreen(parent);
        } else {
            minecraft.gui.setScreen(null);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while this menu is open.
        return false;
    }
}
