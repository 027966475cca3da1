// Stand-in for Minecraft: a player on the server, with its game mode and connection.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;
    private GameType gameType = GameType.SURVIVAL;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
    }

    @Override public ServerLevel level() { return (ServerLevel) level; }

    /**
     * Always returns true, even for the current mode, where the game returns false and changes
     * nothing.
     */
    public boolean setGameMode(GameType type) {
        gameType = type;
        return true;
    }

    @Override public boolean isCreative() { return gameType == GameType.CREATIVE; }

    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    public boolean hasDisconnected() { return disconnected; }

    public void disconnect() { disconnected = true; }
}
