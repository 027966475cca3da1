// Stand-in for Minecraft: the server, with one level, player connections, spawn protection and the tick loop.
package net.minecraft.server;

import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final int spawnProtectionRadius;

    /** A server whose spawn, at 0,0, is protected within that many blocks (0: none). */
    public MinecraftServer(int spawnProtectionRadius) {
        this.spawnProtectionRadius = spawnProtectionRadius;
    }

    public ServerLevel overworld() { return overworld; }

    /** Connects the player from that client, which announced the channels it registered, and fires JOIN. */
    public void placeNewPlayer(ServerPlayer player, Minecraft client, Set<Identifier> channels) {
        player.connection = new ServerGamePacketListenerImpl(player, client, channels);
        overworld.addFreshEntity(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, this);
    }

    public void removePlayer(ServerPlayer player) {
        player.disconnect();
        player.discard();
    }

    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        if (spawnProtectionRadius <= 0) return false;
        // Level and player are ignored here; Minecraft exempts operators and other dimensions.
        return Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ())) <= spawnProtectionRadius;
    }

    public void tickServer() {
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
