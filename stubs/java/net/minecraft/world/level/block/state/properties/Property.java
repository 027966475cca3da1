// Stand-in for Minecraft: a block state property with its default value.
package net.minecraft.world.level.block.state.properties;

/**
 * Holds no list of possible values, unlike Minecraft's properties.
 */
public final class Property<T> {
    private final String name;
    private final T defaultValue;

    public Property(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }

    public T defaultValue() { return defaultValue; }

    @Override public String toString() { return name; }
}
