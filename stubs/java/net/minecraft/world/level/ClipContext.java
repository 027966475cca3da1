// Stand-in for Minecraft: a ray query between two points.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class ClipContext {
    public enum Block { COLLIDER }

    public enum Fluid { NONE }

    private final Vec3 from, to;

    /**
     * Block, fluid and collision context are ignored.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }
}
