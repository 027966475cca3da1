/*
 * Exposes the client-only static SORT_ORDER list of key-mapping categories through a Mixin
 * accessor.
 */
package com.drabenix.exothermbutveinminer.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Access to the vanilla key-mapping category sort order list.
 */
@Mixin(KeyMapping.Category.class)
@Environment(EnvType.CLIENT)
public interface CategorySortOrderAccessor {
    @Accessor("SORT_ORDER")
    static List<KeyMapping.Category> exotherm$sortOrder() {
        // Mixin replaces this body, so the throw runs only if the accessor was never applied.
        throw new AssertionError();
    }
}
