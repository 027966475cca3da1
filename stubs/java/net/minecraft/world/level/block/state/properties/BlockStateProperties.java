// Stand-in for Minecraft: the block state properties used here.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /**
     * These ages have no value range, unlike the game's integer properties, so nothing here bounds
     * an age.
     */
    public static final Property<Integer> AGE_2 = new Property<>("age", 0);
    public static final Property<Integer> AGE_3 = new Property<>("age", 0);
    public static final Property<Integer> AGE_5 = new Property<>("age", 0);
    public static final Property<Integer> AGE_7 = new Property<>("age", 0);
    public static final Property<Boolean> PERSISTENT = new Property<>("persistent", false);
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing", Direction.NORTH);
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF = new Property<>("half", DoubleBlockHalf.LOWER);
    public static final Property<BedPart> BED_PART = new Property<>("part", BedPart.FOOT);

    private BlockStateProperties() {}
}
