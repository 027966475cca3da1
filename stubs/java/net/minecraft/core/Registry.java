// Stand-in for Minecraft: a registry of ids to values, iterable in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // A repeated id replaces the earlier value here, while Minecraft's registry throws on a
        // duplicate key.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return byValue.get(value); }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        if (!byId.containsKey(key.location())) throw new IllegalStateException("Missing key " + key);
        return new Holder.Reference<>(key);
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
