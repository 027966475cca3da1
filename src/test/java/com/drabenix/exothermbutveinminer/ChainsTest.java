/*
 * Drives each kind of chain end to end: a test lays out blocks, places a survival player holding a
 * tool, breaks one block through the player's game mode, then runs server ticks and checks the
 * blocks, states and items left. The hit only starts a chain and the rest goes during the ticks,
 * so every hit is followed by TestGame.tick before anything is counted. setUp puts the static
 * Config fields back to defaults, so a test that switches decay, replant or tunnel mode affects
 * only itself.
 */
package com.drabenix.exothermbutveinminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each kind of chain, started by a player's break and run by the server's ticks. */
class ChainsTest {
    private final MinecraftServer server = new MinecraftServer(0);
    private final ServerLevel level = server.overworld();

    @BeforeEach
    void setUp() { TestGame.reset(); }

    private void set(int x, int y, int z, BlockState state) { level.setBlockAndUpdate(new BlockPos(x, y, z), state); }

    private BlockState get(int x, int y, int z) { return level.getBlockState(new BlockPos(x, y, z)); }

    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        TestGame.fill(level, x1, y1, z1, x2, y2, z2, block.defaultBlockState());
    }

    private int count(Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        return TestGame.count(level, block, x1, y1, z1, x2, y2, z2);
    }

    /**
     * Breaks through the player's game mode, the path a real break takes, so the chain starts as
     * it would in play; the boolean result is ignored here.
     */
    private static void hit(ServerPlayer player, int x, int y, int z) { player.gameMode.destroyBlock(new BlockPos(x, y, z)); }

    private static BlockState aged(Block block, int age) { return block.defaultBlockState().setValue(BlockStateProperties.AGE_3, age); }

    /** Items of that kind lying in the level or picked up by the player. */
    private int items(ServerPlayer player, Item item) {
        int n = player.getInventory().countItem(item);
        // Adds the stack sizes of the matching item entities the level returns to the inventory
        // count, so the total holds whether the drops were picked up or are still lying.
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, null)) if (e.getItem().getItem() == item) n += e.getItem().getCount();
        return n;
    }

    @Test
    void veinBreaksFivePerTickNearestFirstAsThePlayerDownToTheDurabilityReserve() {
        fill(1000, 60, 1000, 1029, 60, 1000, Blocks.IRON_ORE);
        ServerPlayer p = TestGame.player(server, 1000.5, 61, 1001.5, Items.IRON_PICKAXE);
        ItemStack pick = p.getMainHandItem();
        pick.setDamageValue(226); // 23 points left after the origin: 20 more blocks leave the reserve 2 + 1
        hit(p, 1000, 60, 1000);
        // After one tick x 1000 to 1010 are gone, the origin and the ten nearest, leaving 19 of
        // the 30.
        TestGame.tick(server, 1);
        assertEquals(0, count(Blocks.IRON_ORE, 1000, 60, 1000, 1010, 60, 1000));
        assertEquals(19, count(Blocks.IRON_ORE, 1000, 60, 1000, 1029, 60, 1000));
        TestGame.tick(server, 1);
        assertEquals(14, count(Blocks.IRON_ORE, 1000, 60, 1000, 1029, 60, 1000));
        TestGame.tick(server, 5);
        // Five ticks run but only one more tick's five, x 1016 to 1020, fits above the reserve: 21
        // blocks in all, and x 1021 to 1029 stay.
        assertEquals(0, count(Blocks.IRON_ORE, 1000, 60, 1000, 1020, 60, 1000));
        assertEquals(9, count(Blocks.IRON_ORE, 1021, 60, 1000, 1029, 60, 1000));
        // One damage per block broken, origin included: 226 + 21 = 247.
        assertEquals(247, pick.getDamageValue());
    }

    @ParameterizedTest
    @CsvSource({"true,false", "false,true"})
    void treeFellsItsLogsThenDecaysLeavesAndReplantsASaplingEachOnlyWhenSwitchedOn(boolean decay, boolean replant) {
        Config.leafDecayEnabled = decay;
        Config.autoReplantEnabled = replant;
        // A 3x3x3 crown of 27 leaves; the trunk and the branch set below replace three of them,
        // leaving 24, one of which is made persistent.
        fill(999, 63, 999, 1001, 65, 1001, Blocks.OAK_LEAVES);
        set(999, 65, 999, Blocks.OAK_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true));
        set(1000, 59, 1000, Blocks.DIRT.defaultBlockState());
        fill(1000, 60, 1000, 1000, 64, 1000, Blocks.OAK_LOG);
        set(1001, 65, 1000, Blocks.OAK_LOG.defaultBlockState()); // a diagonal branch
        fill(1008, 60, 1000, 1008, 64, 1000, Blocks.OAK_LOG); // a standing tree whose leaves touch the crown,
        fill(1002, 64, 1000, 1007, 64, 1000, Blocks.OAK_LEAVES); // the farthest 6 from its trunk
        ServerPlayer p = TestGame.player(server, 1003.5, 60, 1003.5, Items.IRON_AXE);
        hit(p, 1000, 60, 1000);
        TestGame.tick(server, 3);
        // The count box takes in the branch at 1001,65,1000, which touches the trunk only
        // diagonally, so the fell must follow a diagonal link.
        assertEquals(0, count(Blocks.OAK_LOG, 1000, 60, 1000, 1001, 65, 1000));
        assertEquals(decay ? 1 : 24, count(Blocks.OAK_LEAVES, 999, 63, 999, 1001, 65, 1001)); // persistent leaves stay
        assertEquals(6, count(Blocks.OAK_LEAVES, 1002, 64, 1000, 1007, 64, 1000));
        // With decay on, the 23 non-persistent crown leaves end up as leaf items on the ground or
        // in the inventory; with it off none drop.
        assertEquals(decay ? 23 : 0, items(p, Blocks.OAK_LEAVES.asItem()));
        // The dirt set at y 59 lies under the origin, where a sapling appears only when replant is
        // on.
        assertEquals(replant, get(1000, 60, 1000).is(Blocks.OAK_SAPLING));
    }

    @Test
    void tunnelDigsThreeLayersAlongTheViewButNoLogLeavesChestOrBedrockAndNothingWithAnEmptyHand() {
        Config.lastMenu = "tunnel";
        fill(1000, 60, 999, 1003, 62, 1001, Blocks.DIRT);
        set(1001, 60, 999, Blocks.OAK_LOG.defaultBlockState());
        set(1002, 62, 1001, Blocks.OAK_LEAVES.defaultBlockState());
        set(1001, 62, 1001, Blocks.CHEST.defaultBlockState());
        set(1002, 61, 1000, Blocks.BEDROCK.defaultBlockState());
        ServerPlayer p = TestGame.player(server, 997.5, 60, 1000.5, Items.IRON_PICKAXE);
        p.setYRot(-90); // looking east
        // The hit is the middle of the west face, so the 3x3 cross section y 60 to 62, z 999 to
        // 1001 is centred on it.
        hit(p, 1000, 61, 1000);
        TestGame.tick(server, 5);
        assertEquals(0, count(Blocks.DIRT, 1000, 60, 999, 1002, 62, 1001));
        // Three layers deep along the view: x 1000 to 1002 are cleared while the fourth layer at x
        // 1003 keeps all 9.
        assertEquals(9, count(Blocks.DIRT, 1003, 60, 999, 1003, 62, 1001));
        assertTrue(get(1001, 60, 999).is(Blocks.OAK_LOG) && get(1002, 62, 1001).is(Blocks.OAK_LEAVES)
                && get(1001, 62, 1001).is(Blocks.CHEST) && get(1002, 61, 1000).is(Blocks.BEDROCK));
        p.getInventory().setSelectedItem(ItemStack.EMPTY);
        // With an empty hand the hit takes only its own block, 9 down to 8, and nothing chains.
        hit(p, 1003, 61, 1000);
        TestGame.tick(server, 2);
        assertEquals(8, count(Blocks.DIRT, 1003, 60, 999, 1003, 62, 1001));
    }

    @Test
    void aMatureCropHarvestsAndReplantsTheMatureFieldButAnImmatureOneNeverChains() {
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        fill(1000, 59, 1000, 1011, 59, 1002, Blocks.FARMLAND);
        TestGame.fill(level, 1000, 60, 1000, 1002, 60, 1002, wheat.getStateForAge(7));
        set(1002, 60, 1002, wheat.getStateForAge(3));
        set(1010, 60, 1000, wheat.getStateForAge(3));
        set(1011, 60, 1000, wheat.getStateForAge(7));
        ServerPlayer p = TestGame.player(server, 1005.5, 60, 1005.5, Items.IRON_HOE);
        hit(p, 1001, 60, 1001);
        hit(p, 1010, 60, 1000);
        TestGame.tick(server, 4);
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++) assertEquals(wheat.getStateForAge(x + z == 4 ? 3 : 0), get(1000 + x, 60, 1000 + z));
        assertEquals(wheat.getStateForAge(7), get(1011, 60, 1000));
    }

    @Test
    void sugarCaneHarvestsTheConnectedCaneKeepsOtherBasesAndReplantsTheBrokenBase() {
        fill(1000, 59, 1000, 1001, 59, 1000, Blocks.DIRT);
        fill(1000, 60, 1000, 1001, 62, 1000, Blocks.SUGAR_CANE);
        ServerPlayer p = TestGame.player(server, 1000.5, 60, 1002.5, Items.AIR);
        hit(p, 1000, 60, 1000);
        TestGame.tick(server, 3);
        // The upper cane of both columns is gone, so the chain crossed into the neighbouring
        // column.
        assertEquals(0, count(Blocks.SUGAR_CANE, 1000, 61, 1000, 1001, 62, 1000));
        // Both bases remain: the neighbour's is kept and the broken one at the origin is
        // replanted.
        assertTrue(get(1000, 60, 1000).is(Blocks.SUGAR_CANE) && get(1001, 60, 1000).is(Blocks.SUGAR_CANE));
    }

    @Test
    void plantsChainUpTheirColumnWartIsReplantedAndBerriesArePicked() {
        fill(1000, 60, 1000, 1000, 63, 1000, Blocks.CACTUS);
        fill(1010, 59, 1000, 1011, 59, 1000, Blocks.SOUL_SAND);
        TestGame.fill(level, 1010, 60, 1000, 1011, 60, 1000, aged(Blocks.NETHER_WART, 3));
        TestGame.fill(level, 1020, 60, 1000, 1021, 60, 1000, aged(Blocks.SWEET_BERRY_BUSH, 3));
        set(1022, 60, 1000, aged(Blocks.SWEET_BERRY_BUSH, 2));
        ServerPlayer p = TestGame.player(server, 1010.5, 60, 1003.5, Items.IRON_HOE);
        hit(p, 1000, 61, 1000);
        hit(p, 1010, 60, 1000);
        hit(p, 1020, 60, 1000);
        TestGame.tick(server, 4);
        assertEquals(0, count(Blocks.CACTUS, 1000, 61, 1000, 1000, 63, 1000));
        // The cactus was hit one above its bottom block, and that bottom block stays while
        // everything above goes.
        assertTrue(get(1000, 60, 1000).is(Blocks.CACTUS));
        assertEquals(aged(Blocks.NETHER_WART, 0), get(1010, 60, 1000));
        assertEquals(aged(Blocks.NETHER_WART, 0), get(1011, 60, 1000));
        // The mature bush at 1021 and the age 2 bush at 1022 both end at age 1, picked rather than
        // broken.
        assertEquals(aged(Blocks.SWEET_BERRY_BUSH, 1), get(1021, 60, 1000));
        assertEquals(aged(Blocks.SWEET_BERRY_BUSH, 1), get(1022, 60, 1000));
        assertEquals(3, items(p, Items.SWEET_BERRIES));
    }
}
