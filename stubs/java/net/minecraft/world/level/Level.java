// Stand-in for Minecraft: a level storing block states by chunk, its entities, game time and world border.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    /** Loaded chunks by chunk coordinate; a chunk is loaded once a block is set in it. */
    private final Map<Long, Map<BlockPos, BlockState>> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;

    public abstract boolean isClientSide();

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) ^ ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        Map<BlockPos, BlockState> chunk = chunks.get(chunkKey(pos));
        BlockState state = chunk == null ? null : chunk.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        Map<BlockPos, BlockState> chunk = chunks.computeIfAbsent(chunkKey(pos), k -> new HashMap<>());
        if (state.isAir()) chunk.remove(pos); else chunk.put(pos.immutable(), state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean hasChunkAt(BlockPos pos) { return chunks.containsKey(chunkKey(pos)); }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public long getGameTime() { return gameTime; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    public List<Player> players() {
        return getEntitiesOfClass(Player.class, null);
    }

    /** Live entities of that class whose position lies in the box (any position when the box is null). */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.isAlive() && (box == null || box.contains(e.position()))) out.add(type.cast(e));
        }
        return out;
    }

    /** Walks the ray in small steps and stops at the first block with a collider. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), along = context.getTo().subtract(from);
        // Unlike Minecraft, which walks every block the ray crosses and tests its shape per the
        // context's modes, this stub samples points 0.05 apart and checks only blocksMotion.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(along.lengthSqr()) / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(along.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (getBlockState(pos).blocksMotion()) return new BlockHitResult(pos, false);
        }
        Vec3 to = context.getTo();
        return new BlockHitResult(BlockPos.containing(to.x, to.y, to.z), true);
    }
}
