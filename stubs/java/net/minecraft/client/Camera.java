// Stand-in for Minecraft: the camera, at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public final class Camera {
    private final Minecraft minecraft;

    Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 position() {
        var player = minecraft.player;
        return player == null ? Vec3.ZERO : player.position().add(0, player.getEyeHeight(), 0);
    }
}
