package com.drabenix.exothermbutveinminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeEach
    void setUp() { TestGame.reset(); }

    @Test
    void startWritesDefaultsAndRegistersBreakHandlers() {
        assertTrue(TestGame.defaultsWrittenOnStart);
        MinecraftServer server = new MinecraftServer(0);
        TestGame.fill(server.overworld(), 0, 60, 0, 2, 60, 0, Blocks.IRON_ORE.defaultBlockState());
        ServerPlayer player = TestGame.player(server, 1, 61, 1, Items.IRON_PICKAXE);
        player.gameMode.destroyBlock(new BlockPos(0, 60, 0));
        TestGame.tick(server, 2);
        assertEquals(0, TestGame.count(server.overworld(), Blocks.IRON_ORE, 0, 60, 0, 2, 60, 0));
    }
}
