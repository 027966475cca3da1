// Stand-in for Minecraft (Blaze3D): a render buffer; it records the line boxes drawn into it instead of rendering.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VertexConsumer {
    private final List<AABB> lineBoxes = new ArrayList<>();

    public void addLineBox(AABB box) { lineBoxes.add(box); }

    public List<AABB> lineBoxes() { return lineBoxes; }
}
