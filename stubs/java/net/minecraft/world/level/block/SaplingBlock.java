// Stand-in for Minecraft: a sapling.
package net.minecraft.world.level.block;

/**
 * Has no stage state, unlike Minecraft's sapling.
 */
public class SaplingBlock extends Block {
    public SaplingBlock(Properties properties) {
        super(properties);
    }
}
