// Stand-in for Minecraft: the render types used here.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType();

    private RenderTypes() {}

    public static RenderType lines() { return LINES; }
}
