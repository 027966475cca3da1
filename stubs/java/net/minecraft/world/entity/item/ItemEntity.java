// Stand-in for Minecraft: a dropped stack that falls and is picked up by a player it touches.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() { return stack; }

    @Override public void tick() {
        super.tick();
        move();
        touchPlayers();
    }

    @Override public void playerTouch(Player player) {
        // Always taken whole, unlike Minecraft when inventories fill.
        player.getInventory().add(stack);
        discard();
    }
}
