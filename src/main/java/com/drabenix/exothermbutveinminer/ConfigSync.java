/*
 * Defines the single clientbound payload that carries the server's config as one JSON string,
 * registers it with Fabric's payload registry, and sends it to a player. The string comes from
 * Config.toSyncJson and is encoded as UTF-8. Registration failure is logged rather than thrown,
 * and sendTo swallows any failure.
 */
package com.drabenix.exothermbutveinminer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server → client config sync. While synced, clients do not persist their
 * local values.
 */
public final class ConfigSync {

    public record ConfigPayload(String json) implements CustomPacketPayload {
        public static final Type<ConfigPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("exothermbutveinminer", "config"));

        /**
         * Encodes the single json field as a UTF-8 string and rebuilds the record from that string
         * on decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ConfigPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        ConfigPayload::json,
                        ConfigPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private ConfigSync() {
    }

    public static void registerCommon() {
        try {
            PayloadTypeRegistry.clientboundPlay().register(ConfigPayload.TYPE, ConfigPayload.CODEC);
        } catch (Throwable t) {
            ExothermButVeinminer.LOGGER.warn("[EXOTHERM-BUT-VEINMINER] config sync unavailable", t);
        }
    }

    public static void sendTo(ServerPlayer player) {
        try {
            // canSend is false when the player's client has not announced this payload type, such
            // as a client without the mod, so nothing is sent.
            if (!ServerPlayNetworking.canSend(
                    player, ConfigPayload.TYPE)) {
                return;
            }
            ServerPlayNetworking.send(
                    player, new ConfigPayload(Config.toSyncJson()));
        } catch (Throwable ignored) {
        }
    }
}
