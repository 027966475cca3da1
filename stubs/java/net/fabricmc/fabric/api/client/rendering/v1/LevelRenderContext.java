// Stand-in for Fabric API: what a level render event hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

public interface LevelRenderContext {
    PoseStack poseStack();

    MultiBufferSource bufferSource();
}
