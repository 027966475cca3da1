// Stand-in for Minecraft: the server end of a player's connection; payloads are encoded and queued for the client.
package net.minecraft.server.network;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    private final ServerPlayer player;
    private final Minecraft client;
    private final Set<Identifier> clientChannels;

    /** A connection to that client, which announced the payload channels it has receivers for. */
    public ServerGamePacketListenerImpl(ServerPlayer player, Minecraft client, Set<Identifier> clientChannels) {
        this.player = player;
        this.client = client;
        this.clientChannels = Set.copyOf(clientChannels);
    }

    public ServerPlayer getPlayer() { return player; }

    public boolean hasChannel(Identifier id) { return clientChannels.contains(id); }

    @SuppressWarnings("unchecked")
    public void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().get(id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        // Delivered immediately on this thread; Minecraft sends it over the network and the client
        // handles it later.
        client.getConnection().receive(id, buf);
    }
}
