// Stand-in for Minecraft: draws outline shapes (recorded by the buffer, not rendered).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public final class ShapeRenderer {
    private ShapeRenderer() {}

    public static void renderLineBox(PoseStack.Pose pose, VertexConsumer buffer, AABB box, float r, float g, float b, float a) {
        // Pose and colour are ignored, and the box is only recorded.
        buffer.addLineBox(box);
    }
}
