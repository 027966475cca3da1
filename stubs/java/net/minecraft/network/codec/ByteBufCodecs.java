// Stand-in for Minecraft: the basic stream codecs used here.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * Unlike the game's codec, string length is uncapped.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(RegistryFriendlyByteBuf buf) { return buf.readUtf(); }
        @Override public void encode(RegistryFriendlyByteBuf buf, String value) { buf.writeUtf(value); }
    };

    private ByteBufCodecs() {}
}
