// Stand-in for Minecraft (Blaze3D): input types and keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int code) { return new Key(this, code); }
    }

    public record Key(Type type, int value) {}
}
