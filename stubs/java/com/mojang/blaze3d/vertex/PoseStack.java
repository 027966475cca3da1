// Stand-in for Minecraft (Blaze3D): the render transform stack.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() { return pose; }

    public static final class Pose {
    }
}
