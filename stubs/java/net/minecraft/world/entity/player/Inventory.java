// Stand-in for Minecraft: a player's inventory, its selected (main hand) slot and picked-up stacks.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final List<ItemStack> items = new ArrayList<>();
    private ItemStack selected = ItemStack.EMPTY;

    public ItemStack getSelectedItem() { return selected; }

    public void setSelectedItem(ItemStack stack) { selected = stack; }

    /**
     * Always appends; the game merges stacks and can fail when full.
     */
    public boolean add(ItemStack stack) { return items.add(stack); }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.getItem() == item) n += s.getCount();
        return n;
    }
}
