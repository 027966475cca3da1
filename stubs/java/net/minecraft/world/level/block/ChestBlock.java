// Stand-in for Minecraft: a chest, a block with a block entity.
package net.minecraft.world.level.block;

/**
 * Has no facing, type or waterlogged states, unlike Minecraft's chest.
 */
public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock(Properties properties) {
        super(properties);
    }
}
