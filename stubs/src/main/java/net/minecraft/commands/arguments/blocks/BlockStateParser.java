// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block states as text: {@code minecraft:oak_door[facing=north,half=lower,open=false]}. */
public final class BlockStateParser {
    /** A parsed state. */
    public record BlockResult(BlockState f_234748_) {
    }

    /** serialize: the block id, then its values in brackets. */
    public static String m_116769_(BlockState state) {
        return state.toString();
    }

    /** parseForBlock: the state the text names; properties left out keep their defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockResult m_245437_(HolderLookup<Block> blocks, String text, boolean allowNbt)
            throws CommandSyntaxException {
        // The allowNbt argument is ignored in this stub, whereas Minecraft's parser, when it is
        // true, also reads an NBT compound in braces after the state.
        int bracket = text.indexOf('[');
        String id = (bracket < 0 ? text : text.substring(0, bracket)).trim();
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Block block = key == null ? null : blocks.find(key);
        if (block == null) throw error("Unknown block type '" + id + "'");
        BlockState state = block.m_49966_();
        if (bracket >= 0) {
            if (!text.endsWith("]")) throw error("Expected ']' in " + text);
            String inside = text.substring(bracket + 1, text.length() - 1).trim();
            for (String pair : inside.isEmpty() ? new String[0] : inside.split(",")) {
                String[] kv = pair.split("=", 2);
                Property property = null;
                for (Property<?> p : block.properties()) if (p.name().equals(kv[0].trim())) property = p;
                if (property == null || kv.length < 2) throw error("Unknown property '" + kv[0] + "' of " + id);
                Comparable value = null;
                for (Object v : property.values()) {
                    if (property.valueName((Comparable) v).equals(kv[1].trim())) value = (Comparable) v;
                }
                if (value == null) throw error("Invalid value '" + kv[1] + "' for " + kv[0] + " of " + id);
                // A property given twice keeps its last value in this stub, while Minecraft's
                // parser rejects the text with a duplicate-property error.
                state = state.m_61124_(property, value);
            }
        }
        return new BlockResult(state);
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).create();
    }
}
