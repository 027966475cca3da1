// Stand-in for Minecraft: a crop that grows through its ages.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class CropBlock extends Block {
    private final Property<Integer> age;
    private final int maxAge;

    public CropBlock(Properties properties, Property<Integer> age, int maxAge) {
        super(properties.states(age));
        this.age = age;
        this.maxAge = maxAge;
    }

    public boolean isMaxAge(BlockState state) { return state.getValue(age) >= maxAge; }

    public BlockState getStateForAge(int value) { return defaultBlockState().setValue(age, value); }
}
