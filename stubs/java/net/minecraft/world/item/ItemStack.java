// Stand-in for Minecraft: a stack of items with damage and enchantments.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private int damage;
    private final ItemEnchantments enchantments = new ItemEnchantments();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public boolean isDamageableItem() { return !isEmpty() && item.maxDamage > 0; }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) { this.damage = damage; }

    public int getMaxDamage() { return isEmpty() ? 0 : item.maxDamage; }

    /** Adds damage; the stack breaks (empties) once the damage reaches the maximum. */
    public void hurtAndBreak(int amount) {
        // Unbreaking is not applied here; the game may skip damage depending on its level.
        if (!isDamageableItem()) return;
        damage += amount;
        if (damage >= getMaxDamage()) count = 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        // Only the tool component is known here; every other type gives null, where the game
        // returns the stack's value.
        return type == DataComponents.TOOL && !isEmpty() ? (T) item.tool : null;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool == null ? 1f : tool.getMiningSpeed(state);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) { enchantments.set(enchantment, level); }

    public ItemEnchantments getEnchantments() { return enchantments; }
}
