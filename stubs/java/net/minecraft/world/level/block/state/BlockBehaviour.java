// Stand-in for Minecraft: block properties and the block state base with the game's destroy progress formula.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final BlockState defaultState;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        Map<Property<?>, Object> values = new HashMap<>();
        for (Property<?> p : properties.stateProperties) values.put(p, p.defaultValue());
        this.defaultState = new BlockState((Block) this, values);
    }

    /** What a block is made of; tags, state properties and experience stand in for the game's data files. */
    public static final class Properties {
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        int experience;
        Set<TagKey<Block>> tags = Set.of();
        List<Property<?>> stateProperties = List.of();

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
        public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }
        public Properties noCollision() { this.hasCollision = false; return this; }
        public Properties experience(int amount) { this.experience = amount; return this; }
        @SafeVarargs public final Properties tags(TagKey<Block>... tags) { this.tags = Set.of(tags); return this; }
        public Properties states(Property<?>... properties) { this.stateProperties = List.of(properties); return this; }
        public int experience() { return experience; }
    }

    public abstract static class BlockStateBase {
        private final Block block;
        private final Map<Property<?>, Object> values;

        protected BlockStateBase(Block block, Map<Property<?>, Object> values) {
            this.block = block;
            this.values = values;
        }

        public Block getBlock() { return block; }

        public boolean is(Block other) { return block == other; }

        public boolean is(TagKey<Block> tag) { return block.properties.tags.contains(tag); }

        public boolean isAir() { return block == Blocks.AIR; }

        public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

        @SuppressWarnings("unchecked")
        public <T> T getValue(Property<T> property) {
            if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block);
            return (T) values.get(property);
        }

        public <T> BlockState setValue(Property<T> property, T value) {
            if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " of " + block);
            // Any value is accepted, where the game throws for a value outside the property's
            // allowed values, such as an age past its maximum.
            Map<Property<?>, Object> changed = new HashMap<>(values);
            changed.put(property, value);
            return new BlockState(block, changed);
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties.destroyTime; }

        public boolean requiresCorrectToolForDrops() { return block.properties.requiresCorrectToolForDrops; }

        public boolean blocksMotion() { return block.properties.hasCollision && !isAir(); }

        /** Share of the block broken per tick: tool speed / destroy time / 30, or / 100 without the right tool. */
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float destroyTime = getDestroySpeed(level, pos);
            if (destroyTime == -1.0F) return 0.0F;
            BlockState self = (BlockState) this;
            int divisor = player.hasCorrectToolForDrops(self) ? 30 : 100;
            return player.getDestroySpeed(self) / destroyTime / divisor;
        }

        @Override public boolean equals(Object o) {
            // States compare by block and values here, where the game shares one instance per
            // state and compares by identity.
            return o instanceof BlockStateBase s && s.block == block && s.values.equals(values);
        }

        @Override public int hashCode() { return Objects.hash(block, values); }

        @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
    }
}
