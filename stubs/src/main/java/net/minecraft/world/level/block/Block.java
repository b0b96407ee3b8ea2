// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A kind of block: its properties, whether it keeps a block entity, and its default state. */
public class Block {
    private final List<Property<?>> properties;
    private final boolean hasEntity;
    private final BlockState defaultState;
    /** Whether it fills its space so that something can stand on it ({@link Blocks} sets it). */
    boolean solid = true;

    public Block(List<Property<?>> properties, boolean hasEntity) {
        this.properties = properties;
        this.hasEntity = hasEntity;
        this.defaultState = new BlockState(this);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getDescriptionId: "block.<namespace>.<path>". */
    public String m_7705_() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(this);
        return "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Stand-in: the properties of its states. */
    public List<Property<?>> properties() {
        return properties;
    }

    /** Stand-in: whether something can stand on it. */
    public boolean solid() {
        return solid;
    }

    /** Stand-in: a new block entity for it (jigsaw and structure blocks have their own kinds). */
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity() {
        // Any block gets a plain BlockEntity here, even one whose hasEntity is false; in Minecraft
        // only blocks that implement EntityBlock make one, each of its own kind.
        String path = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(this).m_135815_();
        return path.equals("jigsaw") ? new net.minecraft.world.level.block.entity.JigsawBlockEntity()
                : path.equals("structure_block") ? new net.minecraft.world.level.block.entity.StructureBlockEntity()
                : new net.minecraft.world.level.block.entity.BlockEntity();
    }

    /** Stand-in: whether a block entity comes with it (chests, signs, ...). */
    public boolean hasEntity() {
        return hasEntity;
    }
}
