package com.drabenix.exothermbutveinminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Server and client share one Config: the server's value is the one set when the payload is sent on join. */
class SyncTest {
    private final MinecraftServer server = new MinecraftServer(0);

    @BeforeEach
    void setUp() { TestGame.reset(); }

    /** Joins with the server's reserve set to 9, then puts the client's own 4 back before its tick. */
    private Minecraft join(boolean singleplayer) {
        // Set before the join, so the payload sent on join carries 9.
        Config.durabilityReserve = 9;
        Minecraft client = TestGame.client(server, TestGame.player(server, 0, 61, 0, Items.AIR), singleplayer);
        // The client's own value is put back before its tick applies the payload.
        Config.durabilityReserve = 4;
        client.tick();
        return client;
    }

    @Test
    void multiplayerClientAdoptsServerConfigWithoutSavingUntilDisconnect() {
        Config.durabilityReserve = 4;
        // The local file holds 4.
        Config.save();
        Minecraft client = join(false);
        assertEquals(9, Config.durabilityReserve);
        assertTrue(Config.syncedFromServer);
        Config.durabilityReserve = 5;
        // A save while synced must not reach the file.
        Config.save();
        client.disconnect();
        assertFalse(Config.syncedFromServer);
        // Disconnect drops the synced values and reads the file back.
        assertEquals(4, Config.durabilityReserve, "the local file, unchanged by the save while synced");
    }

    @Test
    void singleplayerClientKeepsItsConfig() {
        join(true);
        // Singleplayer ignores the payload and keeps 4.
        assertEquals(4, Config.durabilityReserve);
        assertFalse(Config.syncedFromServer);
    }

    @Test
    void clientWithoutTheReceiverGetsNothing() {
        Minecraft client = join(false);
        Config.durabilityReserve = 9;
        // another player joins through this connection without announcing the receiver
        server.placeNewPlayer(new ServerPlayer(server, server.overworld()), client, Set.of());
        Config.durabilityReserve = 4;
        client.tick();
        // No payload arrived, so the 9 set above never reached the client.
        assertEquals(4, Config.durabilityReserve);
    }
}
