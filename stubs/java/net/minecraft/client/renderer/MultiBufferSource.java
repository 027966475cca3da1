// Stand-in for Minecraft: hands out one buffer per render type for a frame.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class MultiBufferSource {
    private final Map<RenderType, VertexConsumer> buffers = new HashMap<>();

    public VertexConsumer getBuffer(RenderType type) { return buffers.computeIfAbsent(type, t -> new VertexConsumer()); }
}
