// Stand-in for Minecraft: the six axis directions.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    /** The direction closest to the given vector. */
    public static Direction getApproximateNearest(double dx, double dy, double dz) {
        Direction best = NORTH;
        // A zero vector gives DOWN here, the first value, where Minecraft's version returns NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = dx * d.x + dy * d.y + dz * d.z;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
}
