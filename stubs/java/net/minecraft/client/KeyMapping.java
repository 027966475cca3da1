// Stand-in for Minecraft: a key mapping counting the clicks of its key, and the key categories.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private int clickCount;

    /**
     * Unlike Minecraft, the key stays fixed and no held state is kept; only clicks are counted.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    public static KeyMapping get(String name) { return ALL.get(name); }

    /** A press of that key: every mapping bound to it counts a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) if (m.key.equals(key)) m.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public record Category(Identifier id) {
        private static final List<Category> SORT_ORDER = new ArrayList<>();

        public static Category register(Identifier id) {
            for (Category c : SORT_ORDER) if (c.id.equals(id)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            Category category = new Category(id);
            SORT_ORDER.add(category);
            return category;
        }
    }
}
