// Stand-in for Minecraft: a block that carries a block entity.
package net.minecraft.world.level.block;

/**
 * Declares no newBlockEntity, unlike Minecraft's interface.
 */
public interface EntityBlock {
}
