package com.drabenix.exothermbutveinminer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;

/**
 * Vein-mining diagnostic trace. OFF by default; log() does nothing unless
 * ENABLED is set.
 */
public final class VeinTrace {
    /**
     * Public and mutable, so tracing can be switched on at runtime without a restart.
     */
    public static boolean ENABLED = false;

    private VeinTrace() {}

    public static void log(String msg) {
        if (!ENABLED) return;
        ExothermButVeinminer.LOGGER.info("[EXOTHERM-TRACE] {}", msg);
    }

    /**
     * Tool identity trace line: id + durability + damageable flag + the
     * tool component's damage per block.
     */
    public static String tool(ItemStack stack) {
        // A null or empty stack returns a fixed label instead of throwing.
        if (stack == null || stack.isEmpty()) return "empty hand";
        try {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            String comp;
            // Inner catch keeps the id and durability in the line when only the tool component
            // cannot be read.
            try {
                Tool t = stack.get(DataComponents.TOOL);
                comp = t == null ? " toolComponent=absent"
                        : " damagePerBlock=" + t.damagePerBlock();
            } catch (Throwable ignored) {
                comp = " toolComponent=unknown"; // never crash the trace itself
            }
            return id + " " + stack.getDamageValue() + "/" + stack.getMaxDamage()
                    + " damageable=" + stack.isDamageableItem() + comp;
        } catch (Throwable ignored) {
            return "unreadable tool";
        }
    }

    public static String pos(BlockPos p) {
        // Plain x,y,z with no spaces or brackets.
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }
}
