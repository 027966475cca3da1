// Stand-in for Minecraft: the packet buffer payload codecs write to and read from.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final DataInputStream in;

    /** An empty buffer to write to. */
    public RegistryFriendlyByteBuf() { this.in = null; }

    /** A buffer holding what another buffer wrote, to read from. */
    public RegistryFriendlyByteBuf(RegistryFriendlyByteBuf written) {
        this.in = new DataInputStream(new ByteArrayInputStream(written.bytes.toByteArray()));
    }

    public RegistryFriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        try {
            // Length is a four-byte int here; Minecraft writes a VarInt and rejects over-long
            // strings.
            out.writeInt(b.length);
            out.write(b);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public String readUtf() {
        try {
            return new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
