// Stand-in for Minecraft: renders a frame of the level, firing Fabric API's END_MAIN with a recording buffer source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.LevelRenderEvents;
import net.minecraft.client.Camera;

public final class GameRenderer {
    private final Camera mainCamera;

    public GameRenderer(Camera mainCamera) {
        this.mainCamera = mainCamera;
    }

    public Camera getMainCamera() { return mainCamera; }

    /** Renders one frame and returns the buffers drawn into. */
    public MultiBufferSource renderLevel() {
        PoseStack poseStack = new PoseStack();
        MultiBufferSource buffers = new MultiBufferSource();
        LevelRenderEvents.END_MAIN.invoker().endMain(new LevelRenderContext() {
            @Override public PoseStack poseStack() { return poseStack; }
            @Override public MultiBufferSource bufferSource() { return buffers; }
        });
        return buffers;
    }
}
