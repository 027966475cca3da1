/*
 * A client-side settings screen with two scrollable panels. On the left is a searchable list of
 * blocks, where a click switches each block on or off in Config. On the right is a column of
 * toggles, sliders and buttons that write straight into static Config fields. init sizes
 * everything from the screen dimensions, gathers the block list from the registry, and records
 * each tuning widget's unscrolled Y position. Rendering and mouse handling share the scroll
 * offsets, the panel bounds and the fixed 22-pixel list row, so a hovered or clicked row is found
 * with the same arithmetic that draws it. Closing the screen saves Config and returns to the
 * parent screen.
 */
package com.drabenix.exothermbutveinminer.client;

import com.drabenix.exothermbutveinminer.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Restricts the class to the client environment, since it extends Screen and draws through client
 * GUI types.
 */
@Environment(EnvType.CLIENT)
public final class ConfigScreen extends Screen {
    /**
     * SCROLLBAR is the track width of both panels, and the list's clickable row area stops short
     * of it. SECTION_GAP is the upper clamp for the section gap computed in init, and ROW_H is the
     * row height used when the screen is at least 300 pixels tall.
     */
    private static final int ROW_H = 20, ROW_GAP = 6, SECTION_GAP = 14, SCROLLBAR = 4;
    /**
     * May be null. onClose then sets no screen, and the tunnel-mode button hands this same value
     * on to ExtrasScreen.
     */
    private final Screen parent;
    /**
     * Every tuning widget is added here. refreshGating enables all of them, except the GoodItems
     * button, which follows whether the other mod is loaded, and the hardness toggle, which
     * follows the trigger mode.
     */
    private final List<AbstractWidget> gated = new ArrayList<>();
    /**
     * Rebuilt on each init from the block registry and kept sorted by id string.
     */
    private final List<Block> allBlocks = new ArrayList<>();
    /**
     * Holds the entries of allBlocks that match the search text. A row index computed from a mouse
     * Y is an index into this list.
     */
    private final List<Block> filtered  = new ArrayList<>();
    /**
     * baseY is the widget's Y with no scrolling applied. applyTuningScroll derives the drawn Y as
     * baseY minus tuningScroll.
     */
    private record TuningEntry(AbstractWidget widget, int baseY) {}
    private final List<TuningEntry> tuningEntries = new ArrayList<>();
    private EditBox searchBox;
    /**
     * blockScroll counts whole 22-pixel rows, while tuningScroll counts pixels. The list and
     * right-panel bounds are set in init and read by drawing, hit tests and scroll math.
     */
    private int blockScroll, listTop, listBottom, listLeft, listWidth, rightLeft, rightWidth, rightTop, rightBottom;
    /**
     * Set when a press lands on the list track and cleared on any mouse release. While it is set,
     * drags move the list instead of reaching widgets.
     */
    private boolean draggingScrollbar;
    private int tuningScroll;
    private boolean draggingTuningScrollbar;
    private Button gooditemsBtn;
    private AbstractWidget hardnessBtn;

    /**
     * With no parent, closing the screen leaves no screen open.
     */
    public ConfigScreen() { this(null); }
    public ConfigScreen(Screen parent) { super(Component.translatable("gui.exothermbutveinminer.vein_mode.title")); this.parent = parent; }

    /**
     * Any failure while asking the loader counts as the mod being absent.
     */
    private static boolean isGooditemsLoaded() {
        try {
            return FabricLoader.getInstance().isModLoaded("exothermbutgooditems");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The screen class is looked up by name at run time and built with its no-argument
     * constructor. Any failure, such as the class being absent, is swallowed, so the click leaves
     * this screen open.
     */
    private void openGooditems() {
        try {
            Class<?> c = Class.forName("com.drabenix.exothermbutgooditems.client.GoodItemsScreen");
            Object s = c.getDeclaredConstructor().newInstance();
            if (s instanceof Screen screen) minecraft.gui.setScreen(screen);
        } catch (Throwable ignored) {}
    }

    /**
     * init runs again on resize and through rebuildWidgets. The widget list, gated and
     * tuningEntries are cleared first so stale widgets are not kept alongside the new ones.
     */
    @Override
    protected void init() {
        clearWidgets(); gated.clear(); tuningEntries.clear();
        // Under 300 pixels of height, rows shrink to 18. tuningContentHeight repeats this rule.
        int dynRowH = (this.height < 300) ? 18 : ROW_H;
        // The row gap is 1.5% of the height clamped to 4..8, and the section gap is 3% clamped to
        // 10..SECTION_GAP. At height 480 these give 7 and 14.
        int dynGap = (int)(this.height * 0.015);
        if (dynGap < 4) dynGap = 4; if (dynGap > 8) dynGap = 8;
        int sectionGap = (int)(this.height * 0.03);
        if (sectionGap < 10) sectionGap = 10; if (sectionGap > SECTION_GAP) sectionGap = SECTION_GAP;
        // At width 854: leftW and rightW are 298, side is 106 and gap is 42. So leftX is 106 and
        // rightX is 446, leaving a right margin about as wide as side.
        int leftW  = (int)(this.width * 0.35), rightW = (int)(this.width * 0.35), side = (int)(this.width * 0.125), gap = (int)(this.width * 0.05);
        int leftX = side, rightX = leftX + leftW + gap, top = 32;
        // Panels take 75% of the height but end at least 40 pixels above the bottom, leaving room
        // for the button row. At height 480, contentH is 360 and leftBottom is 392, well under the
        // 440 limit.
        int contentH = (int)(this.height * 0.75); int leftBottom = top + contentH; if (leftBottom > this.height - 40) leftBottom = this.height - 40;
        this.listLeft = leftX; this.listWidth = leftW;
        int searchY = top + 6;
        this.searchBox = new EditBox(this.font, leftX, searchY, leftW, 18, Component.translatable("gui.exothermbutveinminer.search_hint"));
        this.searchBox.setHint(Component.translatable("gui.exothermbutveinminer.search_hint"));
        // Each edit refilters and then jumps back to the first row, so new results start at the
        // top.
        this.searchBox.setMaxLength(32); this.searchBox.setResponder(s -> { updateFiltered(); blockScroll = 0; });
        // A failure while attaching the tooltip is ignored, and the box is added without one.
        try { this.searchBox.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.search.tooltip"))); } catch (Throwable ignored) {}
        addRenderableWidget(searchBox);
        // The 16 pixels below the 18-pixel search box hold the "blocks" label, which is drawn at
        // listTop - 10.
        this.listTop = searchY + 18 + 16; this.listBottom = leftBottom;
        // collectAllRelevant must run before updateFiltered, because filtering reads allBlocks.
        collectAllRelevant(); updateFiltered();
        this.rightLeft = rightX; this.rightWidth = rightW; this.rightTop = top + 6; this.rightBottom = leftBottom;
        buildTuningWidgets(rightX, this.rightTop, rightW, dynRowH, dynGap, sectionGap);
        // This repeats the tuningMaxScroll formula. The clamp keeps the offset from a previous
        // layout but pulls it back when a resize leaves less content to scroll.
        int tuningTop = this.rightTop; int tuningContent = 0;
        if (!tuningEntries.isEmpty()) { int lastBase = tuningEntries.get(tuningEntries.size() - 1).baseY(); tuningContent = (lastBase + dynRowH) - tuningTop; }
        int visible = Math.max(0, this.rightBottom - tuningTop); int max = Math.max(0, tuningContent - visible);
        this.tuningScroll = Math.clamp(this.tuningScroll, 0, max); applyTuningScroll();
        // The button row is centred in the strip below the panels, then kept 4 pixels above the
        // screen bottom and 4 pixels below the panels, with the second clamp taking priority. At
        // height 480, with leftBottom 392 and rows of 20, btnY is 392 + 44 - 10 = 426.
        int remaining = this.height - leftBottom; int btnY = leftBottom + (remaining / 2) - (dynRowH / 2);
        if (btnY + dynRowH > this.height - 4) btnY = this.height - dynRowH - 4; if (btnY < leftBottom + 4) btnY = leftBottom + 4;
        // The space between buttons is 2% of the width clamped to 6..18.
        int gapBtn = (int)(this.width * 0.02); if (gapBtn < 6) gapBtn = 6; if (gapBtn > 18) gapBtn = 18;
        // All three buttons share the width of the widest label plus 24 pixels. That width is
        // clamped to 80..160, then capped at 28% of the screen width but not below 60. Three
        // buttons and two gaps are centred as one block.
        int btnW = Math.max(this.font.width(Component.translatable("gui.exothermbutveinminer.reset")), Math.max(this.font.width(Component.translatable("gui.exothermbutveinminer.tunnel_mode")), this.font.width(CommonComponents.GUI_DONE))) + 24;
        if (btnW < 80) btnW = 80; if (btnW > 160) btnW = 160;
        int maxBtnW = (int)(this.width * 0.28); if (btnW > maxBtnW) btnW = Math.max(60, maxBtnW);
        int totalW = 3 * btnW + gapBtn * 2; int centerX = this.width / 2 - totalW / 2;
        Button reset     = Button.builder(Component.translatable("gui.exothermbutveinminer.reset"),     b -> resetVeinToDefaults()).bounds(centerX, btnY, btnW, dynRowH).build();
        // ExtrasScreen receives this screen's parent rather than this screen.
        Button tunnelMode = Button.builder(Component.translatable("gui.exothermbutveinminer.tunnel_mode"), b -> minecraft.gui.setScreen(new ExtrasScreen(parent))).bounds(centerX + btnW + gapBtn, btnY, btnW, dynRowH).build();
        Button done        = Button.builder(CommonComponents.GUI_DONE,                   b -> onClose()).bounds(centerX + btnW + gapBtn + btnW + gapBtn, btnY, btnW, dynRowH).build();
        reset.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.reset.tooltip")));
        tunnelMode.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.tunnel_mode.tooltip")));
        done.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutveinminer.done.tooltip")));
        // Gating runs last so the active states match the current Config values.
        addRenderableWidget(reset); addRenderableWidget(tunnelMode); addRenderableWidget(done); refreshGating();
    }

    /**
     * Stacks the tuning widgets from y downward, advancing each row by rowH + gap and recording
     * every widget's base Y. The width starts at 120 pixels or 35% of the screen, whichever is
     * larger, capped at the panel width. It then grows to the longest label plus 70 pixels, still
     * within the panel, and the column is centred in the panel.
     */
    private void buildTuningWidgets(int x, int y, int width, int rowH, int gap, int sectionGap) {
        int row = y; int widgetW = Math.min(Math.max(120, (int)(this.width * 0.35)), width);
        int longest = this.font.width(Component.translatable("gui.exothermbutveinminer.gooditems"));
        for (String key : new String[]{"gui.exothermbutveinminer.trigger_mode","gui.exothermbutveinminer.leaf_decay","gui.exothermbutveinminer.auto_replant","gui.exothermbutveinminer.pickup_boost","gui.exothermbutveinminer.durability_reserve","gui.exothermbutveinminer.leaf_decay_range"}) longest = Math.max(longest, this.font.width(Component.translatable(key)));
        if (widgetW < longest + 70) widgetW = Math.min(longest + 70, width); if (widgetW > width) widgetW = width;
        int widgetX = x + (width - widgetW) / 2;

        // The values are 0 Off, 1 Sneak and 2 No sneak. Changing the value refreshes gating,
        // because the hardness toggle is active only while triggerMode is not 0.
        CycleButton<Integer> trigger = CycleButton.builder((Integer v) -> { if (v == 1) return Component.literal("Sneak"); if (v == 2) return Component.literal("No sneak"); return Component.literal("Off"); }, Config.triggerMode).withValues(0, 1, 2).create(widgetX, row, widgetW, rowH, Component.literal("Trigger"), (b, v) -> { Config.setTriggerMode(v); refreshGating(); }); registerTuning(trigger, row, "gui.exothermbutveinminer.trigger_mode.tooltip"); row += rowH + gap;
        CycleButton<Boolean> outline = CycleButton.booleanBuilder(Component.literal("On"), Component.literal("Off"), Config.previewHighlightEnabled).create(widgetX, row, widgetW, rowH, Component.literal("Outline"), (b, v) -> Config.previewHighlightEnabled = v); registerTuning(outline, row, "gui.exothermbutveinminer.preview.tooltip"); row += rowH + gap;
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutveinminer.leaf_decay", Config.leafDecayEnabled, v -> Config.leafDecayEnabled = v);
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutveinminer.auto_replant", Config.autoReplantEnabled, v -> Config.autoReplantEnabled = v);
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutveinminer.pickup_boost", Config.pickupBoostEnabled, v -> Config.pickupBoostEnabled = v);
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutveinminer.hardness", Config.hardnessScalingEnabled, v -> Config.hardnessScalingEnabled = v);
        // This picks up the hardness toggle only because it is the entry registered just above.
        // Adding a widget between the two would make refreshGating gate the wrong widget.
        if (!tuningEntries.isEmpty()) hardnessBtn = tuningEntries.get(tuningEntries.size() - 1).widget();
        row += sectionGap;
        // The chain-size label shows the scale as a percentage, so 1.25 reads as 125.
        row = addGatedSlider(widgetX, row, widgetW, rowH, gap, Config.MIN_CHAIN_SCALE, Config.MAX_CHAIN_SCALE, 0.05f, Config.chainSizeScale, v -> Component.translatable("gui.exothermbutveinminer.chain_size", Math.round(v * 100f)), v -> Config.chainSizeScale = v, "gui.exothermbutveinminer.chain_size.tooltip");
        // Durability reserve and leaf decay range are rounded to whole numbers both in the label
        // and when stored.
        row = addGatedSlider(widgetX, row, widgetW, rowH, gap, Config.MIN_DURABILITY_RESERVE, Config.MAX_DURABILITY_RESERVE, 1.0f, Config.durabilityReserve, v -> Component.translatable("gui.exothermbutveinminer.durability_reserve", Math.round(v)), v -> Config.durabilityReserve = Math.round(v), "gui.exothermbutveinminer.durability_reserve.tooltip");
        row = addGatedSlider(widgetX, row, widgetW, rowH, gap, Config.MIN_LEAF_DECAY_RANGE, Config.MAX_LEAF_DECAY_RANGE, 1.0f, Config.leafDecayRange, v -> Component.translatable("gui.exothermbutveinminer.leaf_decay_range", Math.round(v)), v -> Config.leafDecayRange = Math.round(v), "gui.exothermbutveinminer.leaf_decay_range.tooltip");
        row += gap;
        // Detection happens once per build, so the click guard and the tooltip choice both use
        // this captured result.
        boolean hasGooditems = isGooditemsLoaded();
        Button gooditems = Button.builder(Component.translatable("gui.exothermbutveinminer.gooditems"), b -> { if (hasGooditems) openGooditems(); }).bounds(widgetX, row, widgetW, rowH).build();
        gooditems.setTooltip(Tooltip.create(Component.translatable(hasGooditems ? "gui.exothermbutveinminer.gooditems.tooltip" : "gui.exothermbutveinminer.gooditems.missing.tooltip")));
        // As the last entry, this button sets the bottom of the scrollable tuning content.
        addRenderableWidget(gooditems); gated.add(gooditems); tuningEntries.add(new TuningEntry(gooditems, row)); this.gooditemsBtn = gooditems;
    }

    /**
     * Walks every registered block. A block is kept if it carries one of the log, leaf,
     * tool-mineable or c:ores tags, or if it is one of the listed plants, crops, vines and Nether
     * blocks. Blocks without a usable item form are dropped.
     */
    private void collectAllRelevant() {
        allBlocks.clear();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            boolean add = false;
            if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) add = true;
            if (block == Blocks.SUGAR_CANE || block == Blocks.KELP || block == Blocks.KELP_PLANT || block == Blocks.BAMBOO || block == Blocks.BAMBOO_SAPLING || block == Blocks.CACTUS || block == Blocks.WHEAT || block == Blocks.CARROTS || block == Blocks.POTATOES || block == Blocks.BEETROOTS || block == Blocks.TORCHFLOWER_CROP || block == Blocks.PITCHER_CROP) add = true;
            if (block == Blocks.MELON_STEM || block == Blocks.PUMPKIN_STEM || block == Blocks.ATTACHED_MELON_STEM || block == Blocks.ATTACHED_PUMPKIN_STEM || block == Blocks.SWEET_BERRY_BUSH || block == Blocks.COCOA || block == Blocks.NETHER_WART) add = true;
            if (block == Blocks.CHORUS_PLANT || block == Blocks.CHORUS_FLOWER || block == Blocks.WEEPING_VINES || block == Blocks.WEEPING_VINES_PLANT || block == Blocks.TWISTING_VINES || block == Blocks.TWISTING_VINES_PLANT || block == Blocks.CAVE_VINES || block == Blocks.CAVE_VINES_PLANT) add = true;
            if (block == Blocks.NETHER_QUARTZ_ORE || block == Blocks.ANCIENT_DEBRIS || block == Blocks.GILDED_BLACKSTONE) add = true;
            if (state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.MINEABLE_WITH_SHOVEL) || state.is(BlockTags.MINEABLE_WITH_HOE)) add = true;
            if (state.is(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores")))) add = true;
            if (!add) continue;
            // Blocks whose item is air, or whose stack is empty, are skipped. Any exception also
            // skips the block instead of aborting the scan.
            try { Item item = block.asItem(); if (item == Items.AIR || new ItemStack(item).isEmpty()) continue; } catch (Throwable ignored) { continue; }
            allBlocks.add(block);
        }
        // Sorting on the full id string orders entries by namespace first and then by path.
        allBlocks.sort((a, b) -> BuiltInRegistries.BLOCK.getKey(a).toString().compareTo(BuiltInRegistries.BLOCK.getKey(b).toString()));
    }

    /**
     * Keeps blocks whose lowercased id or display name contains the lowercased query, and an empty
     * query keeps every block. searchBox is null until init creates it.
     */
    private void updateFiltered() {
        String q = searchBox == null ? "" : searchBox.getValue().toLowerCase(); filtered.clear();
        for (Block block : allBlocks) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            String idStr = id == null ? "" : id.toString().toLowerCase();
            // If the display name cannot be read, the id is searched instead.
            String name; try { name = block.getName().getString().toLowerCase(); } catch (Throwable ignored) { name = idStr; }
            if (q.isEmpty() || idStr.contains(q) || name.contains(q)) filtered.add(block);
        }
        // A narrower match can shrink maxScroll, so the offset is pulled back into range.
        blockScroll = Math.clamp(blockScroll, 0, maxScroll());
    }

    /**
     * Counts how many whole 22-pixel rows fit, at least 1. With listTop 72 and listBottom 392 that
     * is 320 / 22 = 14.
     */
    private int visibleRows() { return Math.max(1, (listBottom - listTop) / 22); }
    /**
     * The last valid first-row index. With 300 blocks and 14 visible rows it is 286.
     */
    private int maxScroll() { return Math.max(0, filtered.size() - visibleRows()); }
    private int tuningVisibleHeight() { return Math.max(0, rightBottom - rightTop); }
    /**
     * 18 and ROW_H repeat the row-height rule from init. They must change together, or the scroll
     * range will disagree with the layout.
     */
    private int tuningContentHeight() { if (tuningEntries.isEmpty()) return 0; int last = tuningEntries.get(tuningEntries.size() - 1).baseY(); return (last + (this.height < 300 ? 18 : ROW_H)) - rightTop; }
    private int tuningMaxScroll() { return Math.max(0, tuningContentHeight() - tuningVisibleHeight()); }
    /**
     * A widget stays visible while any part of it overlaps the panel. A widget that is fully
     * outside is hidden, so it neither draws nor takes clicks.
     */
    private void applyTuningScroll() { for (TuningEntry e : tuningEntries) { e.widget().setY(e.baseY() - tuningScroll); int y = e.widget().getY(), h = e.widget().getHeight(); boolean inside = y + h > rightTop && y < rightBottom; e.widget().visible = inside; } }
    private void refreshGating() {
        boolean hasGooditems = isGooditemsLoaded();
        for (AbstractWidget widget : gated) { if (widget == gooditemsBtn) widget.active = hasGooditems; else if (widget == hardnessBtn) widget.active = Config.triggerMode != 0; else widget.active = true; }
        if (searchBox != null) searchBox.setEditable(true);
    }
    /**
     * rebuildWidgets re-runs init, so every widget is recreated from the reset Config values. The
     * scroll offsets are zeroed first so init does not restore them.
     */
    private void resetToDefaults() { Config.resetToDefaults(); tuningScroll = 0; blockScroll = 0; rebuildWidgets(); refreshGating(); }
    /**
     * Used by the Reset button; the Config reset call is the only difference from resetToDefaults.
     */
    private void resetVeinToDefaults() { Config.resetVeinDefaults(); tuningScroll = 0; blockScroll = 0; rebuildWidgets(); refreshGating(); }

    /**
     * Builds an On/Off toggle only. Callers must register it to get a tooltip, gating and
     * scrolling.
     */
    private CycleButton<Boolean> addToggle(int x, int y, int width, int rowH, String key, boolean initial, Consumer<Boolean> onChange) {
        return CycleButton.booleanBuilder(CommonComponents.OPTION_ON, CommonComponents.OPTION_OFF, initial).create(x, y, width, rowH, Component.translatable(key), (b, v) -> onChange.accept(v));
    }
    /**
     * The tooltip key is the label key plus ".tooltip". Returns the Y for the next row.
     */
    private int addGatedToggle(int x, int y, int width, int rowH, int gap, String key, boolean initial, Consumer<Boolean> onChange) { AbstractWidget w = addToggle(x, y, width, rowH, key, initial, onChange); registerTuning(w, y, key + ".tooltip"); return y + rowH + gap; }
    /**
     * Registers the slider the same way registerTuning does, keeping gated and tuningEntries in
     * build order.
     */
    private int addGatedSlider(int x, int y, int width, int rowH, int gap, float min, float max, float step, float initial, Function<Float, Component> label, Consumer<Float> onChange, String tooltipKey) { TweakSlider slider = new TweakSlider(x, y, width, rowH, min, max, step, initial, label, onChange); slider.setTooltip(Tooltip.create(Component.translatable(tooltipKey))); addRenderableWidget(slider); gated.add(slider); tuningEntries.add(new TuningEntry(slider, y)); return y + rowH + gap; }
    /**
     * The order of tuningEntries matters, because the content height and hardnessBtn are both read
     * from its last element.
     */
    private void registerTuning(AbstractWidget widget, int baseY, String tooltipKey) { widget.setTooltip(Tooltip.create(Component.translatable(tooltipKey))); addRenderableWidget(widget); gated.add(widget); tuningEntries.add(new TuningEntry(widget, baseY)); }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with half-transparent black before anything else is drawn.
        g.fill(0, 0, this.width, this.height, 0x80000000);
        int center = this.width / 2; g.text(this.font, this.title, center - this.font.width(this.title) / 2, 7, 0xFFFFFFFF, true);
        g.text(this.font, Component.translatable("gui.exothermbutveinminer.section.blocks"), listLeft + 2, listTop - 10, 0xFFFFFFFF, true);
        g.enableScissor(listLeft, listTop, listLeft + listWidth, listBottom);
        // Row 0 starts blockScroll rows above listTop. Only rows overlapping the list are drawn,
        // and the scissor trims partial rows. With blockScroll 3, row 0 sits at listTop - 66.
        int y = listTop - blockScroll * 22;
        for (int i = 0; i < filtered.size(); i++) { if (y + 22 > listTop && y < listBottom) renderBlockRow(g, filtered.get(i), y, mouseX, mouseY); y += 22; }
        g.disableScissor();
        if (filtered.size() > visibleRows()) drawScrollbar(g);
        if (tuningMaxScroll() > 0) drawTuningScrollbar(g);
        g.text(this.font, Component.translatable("gui.exothermbutveinminer.section.tuning"), rightLeft + 2, rightTop - 10, 0xFFFFFFFF, true);
        // Registered widgets are drawn after the hand-drawn list and labels, so they appear above
        // them.
        super.extractRenderState(g, mouseX, mouseY, delta);

        // Tooltip priority is the search box first, then the block row under the mouse (excluding
        // the scrollbar strip), then the list track. The row index uses the same formula as
        // mouseClicked.
        if (mouseX >= listLeft && mouseX < listLeft + listWidth && mouseY >= searchBox.getY() && mouseY < searchBox.getY() + 18) { g.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable("gui.exothermbutveinminer.search.tooltip")), mouseX, mouseY); }
        else if (mouseX >= listLeft && mouseX < listLeft + listWidth - SCROLLBAR && mouseY >= listTop && mouseY < listBottom) { int row = (mouseY - listTop) / 22 + blockScroll; if (row >= 0 && row < filtered.size()) { Block block = filtered.get(row); Identifier id = BuiltInRegistries.BLOCK.getKey(block); String idStr = id == null ? "unknown" : id.toString(); boolean enabled = Config.isBlockAllowedId(idStr); g.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable(enabled ? "gui.exothermbutveinminer.block.tooltip.enabled" : "gui.exothermbutveinminer.block.tooltip.disabled", idStr)), mouseX, mouseY); } }
        else if (filtered.size() > visibleRows()) { int trackX = listLeft + listWidth - SCROLLBAR; if (mouseX >= trackX && mouseX < trackX + SCROLLBAR && mouseY >= listTop && mouseY < listBottom) g.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable("gui.exothermbutveinminer.scrollbar.tooltip")), mouseX, mouseY); }
        if (tuningMaxScroll() > 0) { int tTrackX = tuningScrollbarX(); if (mouseX >= tTrackX && mouseX < tTrackX + SCROLLBAR && mouseY >= rightTop && mouseY < rightBottom) g.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable("gui.exothermbutveinminer.scrollbar.tooltip")), mouseX, mouseY); }
        // These bands match the section labels drawn 10 pixels above each panel.
        if (mouseX >= listLeft && mouseX < listLeft + listWidth && mouseY >= listTop - 10 && mouseY < listTop - 2) g.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable("gui.exothermbutveinminer.section.blocks.tooltip")), mouseX, mouseY);
        else if (mouseX >= rightLeft && mouseX < rightLeft + rightWidth && mouseY >= rightTop - 10 && mouseY < rightTop - 2) g.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable("gui.exothermbutveinminer.section.tuning.tooltip")), mouseX, mouseY);
    }

    /**
     * Thumb height is proportional to the visible share of the list, with a minimum of 18. Thumb
     * position is linear in blockScroll over maxScroll. With a 320-pixel track and 14 of 300 rows
     * visible, the thumb is 18 pixels tall, and at row 143 of 286 its top is listTop + 151.
     */
    private void drawScrollbar(GuiGraphicsExtractor g) { int trackX = listLeft + listWidth - SCROLLBAR, trackH = listBottom - listTop, thumbH = Math.max(18, trackH * visibleRows() / Math.max(1, filtered.size())), thumbY = listTop + (trackH - thumbH) * blockScroll / Math.max(1, maxScroll()); g.fill(trackX, listTop, trackX + SCROLLBAR, listBottom, 0xFF555555); g.fill(trackX, thumbY, trackX + SCROLLBAR, thumbY + thumbH, 0xFFAAAAAA); }
    /**
     * Places the track 1% of the width (at least 2 pixels) right of the rightmost tuning widget,
     * and no closer than 2 pixels to the screen edge. If that would put it left of the panel, it
     * falls back to the panel's inner right edge.
     */
    private int tuningScrollbarX() { int spacing = (int)(this.width * 0.01); if (spacing < 2) spacing = 2; int farRight = rightLeft + rightWidth; if (!tuningEntries.isEmpty()) { int max = 0; for (TuningEntry e : tuningEntries) { int r = e.widget().getX() + e.widget().getWidth(); if (r > max) max = r; } if (max > 0) farRight = max; } int x = farRight + spacing; if (x + SCROLLBAR > this.width - 2) x = this.width - SCROLLBAR - 2; if (x < rightLeft) x = rightLeft + rightWidth - SCROLLBAR; return x; }
    /**
     * Uses the same thumb formula as the block list, measured in pixels of tuning content.
     */
    private void drawTuningScrollbar(GuiGraphicsExtractor g) { int trackX = tuningScrollbarX(), top = rightTop, trackH = Math.max(0, rightBottom - top); if (trackH <= 0) return; int content = tuningContentHeight(), visible = tuningVisibleHeight(), thumbH = Math.max(18, trackH * visible / Math.max(1, content)), max = tuningMaxScroll(), thumbY = top + (trackH - thumbH) * tuningScroll / Math.max(1, max); g.fill(trackX, top, trackX + SCROLLBAR, rightBottom, 0xFF555555); g.fill(trackX, thumbY, trackX + SCROLLBAR, thumbY + thumbH, 0xFFAAAAAA); }
    /**
     * Each row is 21 pixels of fill plus a 1-pixel separator. The background alternates by the
     * parity of y / 22, and hovering lightens it. A 2-pixel stripe on the left and the
     * right-aligned ON/OFF text show the block's Config state.
     */
    private void renderBlockRow(GuiGraphicsExtractor g, Block block, int y, int mouseX, int mouseY) { Identifier id = BuiltInRegistries.BLOCK.getKey(block); String idStr = id == null ? "unknown" : id.toString(); boolean enabled = Config.isBlockAllowedId(idStr); boolean hovered = mouseX >= listLeft && mouseX < listLeft + listWidth - SCROLLBAR && mouseY >= y && mouseY < y + 22; int right = listLeft + listWidth - SCROLLBAR; int bg = hovered ? 0xFF444444 : (((y / 22) % 2 == 0) ? 0xFF333333 : 0xFF2A2A2A); g.fill(listLeft, y, right, y + 21, bg); g.fill(listLeft, y, listLeft + 2, y + 21, enabled ? 0xFF55FF55 : 0xFF777777); if (hovered) g.fill(listLeft + 2, y, right, y + 1, 0xFFAAAAAA); try { Item item = block.asItem(); if (item != Items.AIR) g.item(new ItemStack(item), listLeft + 5, y + 3); } catch (Throwable ignored) {} String name; try { name = block.getName().getString(); } catch (Throwable ignored) { name = idStr; } g.text(this.font, name, listLeft + 23, y + 7, enabled ? 0xFFFFFFFF : 0xFFAAAAAA, false); String state = enabled ? "ON" : "OFF"; g.text(this.font, state, right - this.font.width(state) - 5, y + 7, enabled ? 0xFF55FF55 : 0xFFAAAAAA, false); g.fill(listLeft + 2, y + 21, right, y + 22, 0xFF555555); }

    @Override public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Left and right clicks are handled in order: list scrollbar, tuning scrollbar, then list
        // rows. Anything else falls through to the widgets.
        if (click.button() == 0 || click.button() == 1) {
            int trackX = listLeft + listWidth - SCROLLBAR;
            if (filtered.size() > visibleRows() && click.x() >= trackX && click.x() <= trackX + SCROLLBAR && click.y() >= listTop && click.y() <= listBottom) { draggingScrollbar = true; updateScrollFromMouseY(click.y()); return true; }
            int tTrackX = tuningScrollbarX(), tTop = rightTop;
            if (tuningMaxScroll() > 0 && click.x() >= tTrackX && click.x() <= tTrackX + SCROLLBAR && click.y() >= tTop && click.y() <= rightBottom) { draggingTuningScrollbar = true; updateTuningScrollFromMouseY(click.y()); return true; }
            // A click on a valid row flips the block's allowed state in Config. Clicks below the
            // last row fall through to super.
            if (click.x() >= listLeft && click.x() < listLeft + listWidth - SCROLLBAR && click.y() >= listTop && click.y() < listBottom) { int row = ((int)click.y() - listTop) / 22 + blockScroll; if (row >= 0 && row < filtered.size()) { Identifier id = BuiltInRegistries.BLOCK.getKey(filtered.get(row)); if (id != null) { String idStr = id.toString(); boolean enabled = Config.isBlockAllowedId(idStr); Config.setBlockAllowed(idStr, !enabled); } return true; } }
        }
        return super.mouseClicked(click, doubleClick);
    }

    /**
     * The list drag is checked first, so if both flags were ever set, only the list would move.
     */
    @Override public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) { if (draggingScrollbar) { updateScrollFromMouseY(click.y()); return true; } if (draggingTuningScrollbar) { updateTuningScrollFromMouseY(click.y()); return true; } return super.mouseDragged(click, dx, dy); }
    /**
     * Any release ends both drags, whichever button was pressed.
     */
    @Override public boolean mouseReleased(MouseButtonEvent click) { draggingScrollbar = false; draggingTuningScrollbar = false; return super.mouseReleased(click); }
    /**
     * Maps the cursor to the centre of the thumb. With a 320-pixel track and an 18-pixel thumb,
     * mouseY = listTop + 160 gives (160 - 9) / 302 = 0.5, which is row 143 of 286. The early
     * return avoids dividing by zero when the thumb fills the track.
     */
    private void updateScrollFromMouseY(double mouseY) { int trackH = listBottom - listTop, thumbH = Math.max(18, trackH * visibleRows() / Math.max(1, filtered.size())); if (trackH == thumbH) return; double ratio = (mouseY - listTop - thumbH / 2.0) / (trackH - thumbH); blockScroll = (int)Math.round(Math.clamp(ratio, 0.0, 1.0) * maxScroll()); }
    /**
     * After updating the offset, the widgets are moved, since their positions are stored rather
     * than computed at draw time.
     */
    private void updateTuningScrollFromMouseY(double mouseY) { int top = rightTop, trackH = Math.max(0, rightBottom - top), content = tuningContentHeight(), visible = tuningVisibleHeight(), thumbH = Math.max(18, trackH * visible / Math.max(1, content)); if (trackH == thumbH) return; double ratio = (mouseY - top - thumbH / 2.0) / (trackH - thumbH); tuningScroll = (int)Math.round(Math.clamp(ratio, 0.0, 1.0) * tuningMaxScroll()); applyTuningScroll(); }
    /**
     * Only the sign of the wheel delta counts. The list moves one row per event and the tuning
     * panel 20 pixels. The tuning panel scrolls only when it overflows and the pointer is over the
     * panel or its track.
     */
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { if (mouseX >= listLeft && mouseX < listLeft + listWidth && mouseY >= listTop && mouseY < listBottom) { blockScroll = Math.clamp(blockScroll - (int)Math.signum(scrollY), 0, maxScroll()); return true; } if (tuningMaxScroll() > 0) { int tTrackX = tuningScrollbarX(); boolean overPanel = mouseX >= rightLeft && mouseX < rightLeft + rightWidth && mouseY >= rightTop && mouseY <= rightBottom; boolean overScrollbar = mouseX >= tTrackX && mouseX < tTrackX + SCROLLBAR && mouseY >= rightTop && mouseY <= rightBottom; if (overPanel || overScrollbar) { tuningScroll = Math.clamp(tuningScroll - (int)Math.signum(scrollY) * 20, 0, tuningMaxScroll()); applyTuningScroll(); return true; } } return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY); }

    /**
     * Config.onVeinMenuClose runs before Config.save, so whatever it changes is included in the
     * save.
     */
    @Override public void onClose() { Config.onVeinMenuClose(); Config.save(); if (parent != null) minecraft.gui.setScreen(parent); else minecraft.gui.setScreen(null); }
    /**
     * Opening this screen does not pause the game.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Converts the slider's 0..1 position to a value in min..max, snapped to step. The label is
     * rebuilt from that value, and each change is forwarded to onChange.
     */
    private static final class TweakSlider extends AbstractSliderButton {
        private final float min, max, step; private final Function<Float, Component> label; private final Consumer<Float> onChange;
        /**
         * updateMessage is called here so the label shows the initial value before any drag.
         */
        TweakSlider(int x, int y, int width, int height, float min, float max, float step, float initial, Function<Float, Component> label, Consumer<Float> onChange) { super(x, y, width, height, CommonComponents.EMPTY, fraction(initial, min, max)); this.min = min; this.max = max; this.step = step; this.label = label; this.onChange = onChange; updateMessage(); }
        private static double fraction(float value, float min, float max) { return Math.clamp((value - min) / (max - min), 0.0, 1.0); }
        /**
         * Snapping can step past the bounds, hence the final clamp. With min 0, max 10, step 1 and
         * position 0.37, the raw value is 3.7, which becomes 4.
         */
        private float realValue() { float raw = min + (float)value * (max - min); if (step > 0.0f) raw = Math.round(raw / step) * step; return Math.clamp(raw, min, max); }
        @Override protected void updateMessage() { setMessage(label.apply(realValue())); }
        @Override protected void applyValue() { onChange.accept(realValue()); }
    }
}
