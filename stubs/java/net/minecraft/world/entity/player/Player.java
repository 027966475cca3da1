// Stand-in for Minecraft: a player, its hand, inventory, sneaking, health, experience and view direction.
package net.minecraft.world.entity.player;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private boolean shiftKeyDown;
    private float health = 20f;
    public int totalExperience;

    protected Player(Level level) {
        super(level, 0, 0, 0);
    }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isCreative() { return false; }

    public boolean isSpectator() { return false; }

    /**
     * Always true; the game returns false in adventure or spectator mode.
     */
    public boolean mayBuild() { return true; }

    public void setHealth(float health) { this.health = health; }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    /**
     * Fixed at standing height; the game lowers it when sneaking or swimming.
     */
    public float getEyeHeight() { return 1.62f; }

    public Direction getNearestViewDirection() {
        Vec3 v = getViewVector();
        return Direction.getApproximateNearest(v.x, v.y, v.z);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public float getDestroySpeed(BlockState state) { return getMainHandItem().getDestroySpeed(state); }

    public void giveExperiencePoints(int amount) { totalExperience += amount; }

    /** Whether a point lies in the reach of the player's pickup box. */
    public boolean touches(Vec3 p) {
        Vec3 d = p.subtract(position());
        return Math.abs(d.x) <= 1.3 && Math.abs(d.z) <= 1.3 && d.y >= -1 && d.y <= 2.8;
    }
}
