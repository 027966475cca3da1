/*
 * Checks the conditions that stop, limit or reshape a chain. Most tests lay a row of blocks east
 * from x 1000 at y 60 with row, break its first block with hit, tick the server and count what is
 * left with left: a chain that runs clears the row, one that does not leaves n - 1. Config is
 * reset before each test, so switches set inside a test stay local.
 */
package com.drabenix.exothermbutveinminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The tool guard, trigger, pickup boost, claim guard, hardness, allowed blocks and trace, then the
 * rules the chains rest on: when the wave gives up, what an empty hand chains.
 */
class GuardsTest {
    /** Spawn protection reaches x and z 1001; it only counts with the claim guard on. */
    private final MinecraftServer server = new MinecraftServer(1001);
    private final ServerLevel level = server.overworld();

    @BeforeEach
    void setUp() { TestGame.reset(); }

    /** A row of n blocks from 1000,60,z eastward. */
    private void row(Block block, int z, int n) { TestGame.fill(level, 1000, 60, z, 999 + n, 60, z, block.defaultBlockState()); }

    private int left(Block block, int z, int n) { return TestGame.count(level, block, 1000, 60, z, 999 + n, 60, z); }

    private ServerPlayer player(Item tool) { return TestGame.player(server, 1000.5, 61, 1002.5, tool); }

    /** Breaks the first block of the row at z. */
    private static boolean hit(ServerPlayer player, int z) { return player.gameMode.destroyBlock(new BlockPos(1000, 60, z)); }

    @Test
    void aChainingBreakWhoseHitWouldBreakTheToolIsCancelled() {
        row(Blocks.IRON_ORE, 1000, 3);
        ServerPlayer p = player(Items.IRON_PICKAXE);
        // An iron pickaxe has 250 durability, so 249 damage leaves one point, which this hit would
        // use up.
        p.getMainHandItem().setDamageValue(249);
        // The break itself is refused, not only the chain, and the tool takes no damage.
        assertFalse(hit(p, 1000));
        TestGame.tick(server, 2);
        assertEquals(3, left(Blocks.IRON_ORE, 1000, 3));
        assertEquals(249, p.getMainHandItem().getDamageValue());
    }

    @ParameterizedTest
    @CsvSource({"0,false,SURVIVAL,false", "1,false,SURVIVAL,false", "1,true,SURVIVAL,true", "2,true,SURVIVAL,false",
            "2,false,CREATIVE,false", "2,false,SPECTATOR,false"})
    void triggerModeSneakingAndGameModeDecideWhetherABreakChains(int mode, boolean sneaking, GameType type, boolean chains) {
        Config.setTriggerMode(mode);
        row(Blocks.IRON_ORE, 1000, 3);
        ServerPlayer p = player(Items.IRON_PICKAXE);
        p.setShiftKeyDown(sneaking);
        p.setGameMode(type);
        hit(p, 1000);
        TestGame.tick(server, 2);
        // A chain clears all three; otherwise only the hit block goes and two remain, in creative
        // and spectator too.
        assertEquals(chains ? 0 : 2, left(Blocks.IRON_ORE, 1000, 3));
    }

    @Test
    void pickupBoostPullsTheChainsDropsAndOrbsToThePlayerAndGivesGravityBack() {
        TestGame.fill(level, 1000, 59, 1000, 1007, 59, 1000, Blocks.STONE.defaultBlockState());
        TestGame.fill(level, 1007, 60, 1000, 1007, 62, 1000, Blocks.STONE.defaultBlockState()); // stops what slides on
        row(Blocks.COAL_ORE, 1000, 3);
        // The player stands four blocks past the row's end, close enough for the pull.
        ServerPlayer p = TestGame.player(server, 1006.5, 60, 1000.5, Items.IRON_PICKAXE);
        hit(p, 1000);
        TestGame.tick(server, 2);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, null);
        // One entity per broken ore, each with gravity off while it is pulled.
        assertEquals(3, drops.size());
        assertTrue(drops.stream().allMatch(ItemEntity::isNoGravity));
        p.setPos(1100.5, 60, 1000.5); // out of reach, the pull ends
        TestGame.tick(server, 1);
        // The same entity objects, captured before the move, have gravity back after one tick.
        assertTrue(drops.stream().noneMatch(ItemEntity::isNoGravity));
        p.setPos(1006.5, 60, 1000.5);
        TestGame.tick(server, 20);
        // Back in reach, twenty ticks bring all three drops into the inventory and 3 experience to
        // the player.
        assertEquals(3, p.getInventory().countItem(Blocks.COAL_ORE.asItem()));
        assertEquals(3, p.totalExperience);
    }

    @Test
    void claimGuardKeepsTheChainInTheOriginChunkAndOutOfSpawnProtection() {
        Config.noChainInClaimEnabled = true;
        row(Blocks.IRON_ORE, 1000, 12); // the chunk ends at x 1007
        hit(player(Items.IRON_PICKAXE), 1000);
        TestGame.tick(server, 4);
        assertEquals(1, TestGame.count(level, Blocks.IRON_ORE, 1000, 60, 1000, 1007, 60, 1000)); // 1001 is protected
        // The five left are x 1001 and the four past the chunk end, x 1008 to 1011.
        assertEquals(5, left(Blocks.IRON_ORE, 1000, 12));
    }

    @Test
    void hardnessScalingCapsTheOriginsProgressAtOneOverTheWholeChainsTicks() {
        row(Blocks.IRON_ORE, 1000, 4);
        ServerPlayer p = player(Items.IRON_PICKAXE);
        BlockPos origin = new BlockPos(1000, 60, 1000);
        BlockState ore = level.getBlockState(origin);
        // Measured before scaling is switched on, as the one-block baseline.
        float alone = ore.getDestroyProgress(p, level, origin);
        Config.hardnessScalingEnabled = true;
        assertEquals(alone / 4, ore.getDestroyProgress(p, level, origin), 1e-6f); // four blocks as long as one
    }

    @Test
    void aBlockSwitchedOffInTheAllowedListStartsNoChain() {
        Config.setBlockAllowed("minecraft:iron_ore", false);
        row(Blocks.IRON_ORE, 1000, 3);
        row(Blocks.COAL_ORE, 1002, 3);
        ServerPlayer p = player(Items.IRON_PICKAXE);
        hit(p, 1000);
        hit(p, 1002);
        TestGame.tick(server, 2);
        // With iron ore switched off only the hit block goes; coal, still allowed, chains fully.
        assertEquals(2, left(Blocks.IRON_ORE, 1000, 3));
        assertEquals(0, left(Blocks.COAL_ORE, 1002, 3));
    }

    @Test
    void traceWritesItsLinesWhenEnabled() {
        VeinTrace.ENABLED = true;
        row(Blocks.IRON_ORE, 1000, 3);
        ServerPlayer p = player(Items.IRON_PICKAXE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Captures standard error; the finally puts the old stream back so later tests print
        // normally even if the hit throws.
        System.setErr(new PrintStream(out, true));
        try {
            hit(p, 1000);
            TestGame.tick(server, 2);
        } finally {
            System.setErr(err);
        }
        // The row holds three ores and the line expects broke=2, the two beside the origin.
        assertTrue(out.toString().contains("[EXOTHERM-TRACE] wave tick broke=2"), out.toString());
    }

    /** Breaks a row of 21 ores (10 more go on the first tick), changes the player, returns the ores left after the wave. */
    private int oreLeftWhenAfterTheFirstTick(int z, Consumer<ServerPlayer> change) {
        row(Blocks.IRON_ORE, z, 21);
        // Each call uses its own z, ten apart, with a fresh player two and a half blocks south of
        // its row.
        ServerPlayer p = TestGame.player(server, 1000.5, 61, z + 2.5, Items.IRON_PICKAXE);
        hit(p, z);
        TestGame.tick(server, 1);
        change.accept(p);
        // Five more ticks are more than the ten ores left would need if the wave kept going.
        TestGame.tick(server, 5);
        return left(Blocks.IRON_ORE, z, 21);
    }

    @Test
    void theWaveDropsItsEntriesWhenTheToolChangesOrThePlayerDiesOrGoesTooFar() {
        // Swapping to another tool, moving far off, enchanting the held stack and death each leave
        // the ten ores the first tick did not reach.
        assertEquals(10, oreLeftWhenAfterTheFirstTick(1000, p -> p.getInventory().setSelectedItem(new ItemStack(Items.WOODEN_PICKAXE))));
        assertEquals(10, oreLeftWhenAfterTheFirstTick(1010, p -> p.setPos(1200.5, 61, 1010.5)));
        assertEquals(10, oreLeftWhenAfterTheFirstTick(1020, p -> p.getMainHandItem().enchant(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE), 1)));
        assertEquals(10, oreLeftWhenAfterTheFirstTick(1030, p -> p.setHealth(0)));
    }

    @Test
    void anEmptyHandChainsLeavesButNotOre() {
        row(Blocks.OAK_LEAVES, 1000, 3);
        row(Blocks.IRON_ORE, 1002, 3);
        ServerPlayer p = player(Items.AIR);
        hit(p, 1000);
        hit(p, 1002);
        TestGame.tick(server, 2);
        // An empty hand chains the leaves fully, while the ore loses only the hit block.
        assertEquals(0, left(Blocks.OAK_LEAVES, 1000, 3));
        assertEquals(2, left(Blocks.IRON_ORE, 1002, 3));
    }
}
