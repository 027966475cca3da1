// Stand-in for Minecraft: a render type.
package net.minecraft.client.renderer;

public final class RenderType {
}
