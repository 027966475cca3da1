// Stand-in for Minecraft: the blocks of the stand-in game, with the tags and properties the game's data gives them.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.*;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    private static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));

    public static final Block AIR = register("air", new Block(Properties.of().noCollision()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f).requiresCorrectToolForDrops().tags(MINEABLE_WITH_PICKAXE)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f).tags(MINEABLE_WITH_SHOVEL, BlockTags.DIRT)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6f).tags(MINEABLE_WITH_SHOVEL)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(Properties.of().strength(0.5f).tags(MINEABLE_WITH_SHOVEL)));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of().strength(3f).requiresCorrectToolForDrops().tags(MINEABLE_WITH_PICKAXE)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f).tags(MINEABLE_WITH_AXE)));
    /**
     * Coal ore always gives one experience here, where the game rolls from zero to two.
     */
    public static final Block COAL_ORE = register("coal_ore", new Block(ore().experience(1)));
    public static final Block IRON_ORE = register("iron_ore", new Block(ore()));
    /**
     * A fixed two, where the game rolls nether quartz ore experience from two to five.
     */
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(ore().experience(2)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Properties.of().strength(30f).requiresCorrectToolForDrops().tags(MINEABLE_WITH_PICKAXE)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(Properties.of().strength(1.5f).requiresCorrectToolForDrops().tags(MINEABLE_WITH_PICKAXE)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2f).tags(LOGS, MINEABLE_WITH_AXE)));
    public static final Block JUNGLE_LOG = register("jungle_log", new Block(Properties.of().strength(2f).tags(LOGS, MINEABLE_WITH_AXE)));
    /**
     * Only the persistent property is stored, where the game's leaves also carry distance and
     * waterlogged.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2f).tags(LEAVES, MINEABLE_WITH_HOE).states(PERSISTENT)));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(plant()));
    public static final Block WHEAT = register("wheat", new CropBlock(plant(), AGE_7, 7));
    public static final Block CARROTS = register("carrots", new CropBlock(plant(), AGE_7, 7));
    public static final Block POTATOES = register("potatoes", new CropBlock(plant(), AGE_7, 7));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(plant(), AGE_3, 3));
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", new CropBlock(plant(), AGE_2, 2));
    public static final Block PITCHER_CROP = register("pitcher_crop", new Block(plant()));
    public static final Block MELON_STEM = register("melon_stem", new Block(plant(AGE_7)));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", new Block(plant(AGE_7)));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", new Block(plant(HORIZONTAL_FACING)));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", new Block(plant(HORIZONTAL_FACING)));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(plant()));
    /**
     * No age property, unlike the game's cactus, sugar cane and kelp, which all have one.
     */
    public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4f)));
    public static final Block BAMBOO = register("bamboo", new Block(Properties.of().strength(1f).tags(MINEABLE_WITH_AXE)));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new Block(plant().strength(1f)));
    public static final Block KELP = register("kelp", new Block(plant()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(plant()));
    public static final Block COCOA = register("cocoa", new Block(Properties.of().strength(0.2f).tags(MINEABLE_WITH_AXE).states(AGE_2, HORIZONTAL_FACING)));
    public static final Block NETHER_WART = register("nether_wart", new Block(plant(AGE_3)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(plant(AGE_3)));
    public static final Block CHORUS_PLANT = register("chorus_plant", new Block(Properties.of().strength(0.4f).tags(MINEABLE_WITH_AXE)));
    public static final Block CHORUS_FLOWER = register("chorus_flower", new Block(Properties.of().strength(0.4f).tags(MINEABLE_WITH_AXE).states(AGE_5)));
    public static final Block WEEPING_VINES = register("weeping_vines", new Block(plant()));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", new Block(plant()));
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(plant()));
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", new Block(plant()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(plant()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(plant()));

    private Blocks() {}

    private static Properties ore() {
        return Properties.of().strength(3f).requiresCorrectToolForDrops().tags(MINEABLE_WITH_PICKAXE, ORES);
    }

    private static Properties plant(Property<?>... states) {
        return Properties.of().noCollision().states(states);
    }

    private static Block register(String name, Block block) {
        Identifier id = Identifier.withDefaultNamespace(name);
        BuiltInRegistries.BLOCK.register(id, block);
        // Every block but air gets an item under its own name, whereas in the game some blocks
        // have no item and others are placed by an item with another name.
        if (!name.equals("air")) block.item = BuiltInRegistries.ITEM.register(id, new Item(0, null));
        return block;
    }
}
