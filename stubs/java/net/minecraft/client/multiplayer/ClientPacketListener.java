// Stand-in for Minecraft: the client end of the connection; payloads received are decoded and handled on the next client tick.
package net.minecraft.client.multiplayer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Queue<Runnable> incoming = new ConcurrentLinkedQueue<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void receive(Identifier id, RegistryFriendlyByteBuf written) {
        incoming.add(() -> {
            // Decoding waits for the client tick here, while in Minecraft it happens on the
            // network thread as the packet arrives.
            CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().get(id).decode(new RegistryFriendlyByteBuf(written));
            ClientPlayNetworking.handle(minecraft, payload);
        });
    }

    public void handlePackets() {
        for (Runnable packet; (packet = incoming.poll()) != null; ) packet.run();
    }
}
