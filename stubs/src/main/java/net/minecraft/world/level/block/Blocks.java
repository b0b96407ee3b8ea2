// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The blocks of the stand-in game, registered by id. A block's properties follow from its id:
 * doors have facing, half and open; trapdoors and fence gates facing and open; stairs, wall
 * torches, chests, barrels, furnaces and wall signs facing; levers and buttons facing and powered;
 * pressure plates powered. Doors, fence gates, levers, buttons and pressure plates are blocks of
 * their own classes.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air");
    /** OAK_SIGN */
    public static final Block f_50095_ = register("oak_sign");
    /** IRON_DOOR */
    public static final Block f_50166_ = register("iron_door");
    /** IRON_TRAPDOOR */
    public static final Block f_50376_ = register("iron_trapdoor");

    static {
        for (String id : List.of("stone", "cobblestone", "mossy_cobblestone", "stone_bricks", "mossy_stone_bricks",
                "cracked_stone_bricks", "chiseled_stone_bricks", "smooth_stone", "andesite", "polished_andesite",
                "deepslate_bricks", "deepslate_tiles", "tuff", "gravel", "dirt", "grass_block", "sandstone",
                "smooth_sandstone", "cut_sandstone", "chiseled_sandstone", "quartz_block", "quartz_pillar",
                "oak_planks", "spruce_planks", "oak_log", "spruce_log", "bricks", "gold_block", "water",
                "oak_door", "spruce_door", "oak_trapdoor", "oak_fence_gate",
                "iron_bars", "oak_fence", "stone_brick_stairs", "cobblestone_stairs", "oak_stairs",
                "sandstone_stairs", "torch", "wall_torch", "lantern", "soul_lantern", "campfire", "glowstone",
                "sea_lantern", "chest", "barrel", "furnace", "lectern", "bookshelf", "crafting_table", "cauldron",
                "oak_wall_sign", "stone_pressure_plate", "lever", "stone_button", "cobweb", "skeleton_skull", "jigsaw",
                "structure_block")) {
            register(id);
        }
    }

    /** Stand-in: makes sure every block above is registered. */
    public static void init() {
    }

    private static Block register(String id) {
        List<Property<?>> properties = new ArrayList<>();
        if (id.endsWith("_stairs") || id.endsWith("_door") || id.endsWith("_trapdoor") || id.endsWith("_fence_gate")
                || id.equals("wall_torch") || id.endsWith("_wall_sign") || id.equals("lever")
                || List.of("chest", "barrel", "furnace", "lectern").contains(id)) {
            // Horizontal facing is the only direction property here, whereas Minecraft's barrel
            // faces all six ways. Many of these blocks also carry more properties in Minecraft,
            // such as stair half and shape or chest type.
            properties.add(BlockStateProperties.f_61374_);
        }
        if (id.endsWith("_door")) properties.add(BlockStateProperties.f_61401_);
        if (id.endsWith("_door") || id.endsWith("_trapdoor") || id.endsWith("_fence_gate")) {
            properties.add(BlockStateProperties.f_61446_);
        }
        if (id.equals("lever") || id.endsWith("_button") || id.endsWith("_pressure_plate")) {
            properties.add(BlockStateProperties.f_61448_);
        }
        // Campfires and skulls get no block entity here, though Minecraft gives both one.
        boolean entity = id.endsWith("sign")
                || List.of("chest", "barrel", "furnace", "lectern", "jigsaw", "structure_block").contains(id);
        Block block = id.endsWith("_door") ? new DoorBlock(properties, entity)
                : id.endsWith("_fence_gate") ? new FenceGateBlock(properties, entity)
                : id.equals("lever") ? new LeverBlock(properties, entity)
                : id.endsWith("_button") ? new ButtonBlock(properties, entity)
                : id.endsWith("_pressure_plate") ? new BasePressurePlateBlock(properties, entity)
                : new Block(properties, entity);
        block.solid = !List.of("air", "water", "torch", "wall_torch", "lantern", "soul_lantern", "campfire", "cobweb",
                "skeleton_skull", "iron_bars", "oak_fence", "oak_sign", "oak_wall_sign").contains(id)
                && !(block instanceof DoorBlock || block instanceof FenceGateBlock || block instanceof LeverBlock
                || block instanceof ButtonBlock || block instanceof BasePressurePlateBlock || id.endsWith("_trapdoor"));
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", id), block);
    }
}
