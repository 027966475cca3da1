// Stand-in for Minecraft: an entity with a UUID, position, motion, gravity and rotation.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected Level level;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;
    private boolean removed;
    private float yRot;
    public int tickCount;

    protected Entity(Level level, double x, double y, double z) {
        this.level = level;
        this.position = new Vec3(x, y, z);
    }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public Vec3 position() { return position; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isAlive() { return !removed; }

    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    public void setYRot(float yaw) { yRot = yaw; }

    /** The unit vector the entity looks along (level: the stand-in has no pitch). */
    public Vec3 getViewVector() {
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw), 0, Math.cos(yaw));
    }

    public void tick() { tickCount++; }

    /** Applies gravity (unless switched off), moves axis by axis where no solid block is in the way, then drags. */
    protected void move() {
        if (!noGravity) deltaMovement = deltaMovement.add(0, -0.04, 0);
        Vec3 d = deltaMovement;
        double x = position.x, y = position.y, z = position.z;
        double dy = blocked(x, y + d.y, z) ? 0 : d.y;
        y += dy;
        double dx = blocked(x + d.x, y, z) ? 0 : d.x;
        x += dx;
        double dz = blocked(x, y, z + d.z) ? 0 : d.z;
        position = new Vec3(x, y, z + dz);
        deltaMovement = new Vec3(dx, dy, dz).scale(0.98);
    }

    /** Lets each player touching the entity pick it up. */
    protected void touchPlayers() {
        for (Player player : level.players()) if (!removed && player.touches(position)) playerTouch(player);
    }

    public void playerTouch(Player player) {}

    private boolean blocked(double x, double y, double z) {
        // Tests only the block at the entity's position, not its bounding box as Minecraft does.
        return level.getBlockState(BlockPos.containing(x, y, z)).blocksMotion();
    }
}
