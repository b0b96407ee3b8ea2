package net.veldavia.dndsheets.dungeon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The dungeon builder and its dungeon logic: a second mod in the dndsheets jar, with its own
 * channel and logger. It uses the main mod's commands, GUI and onboarding; the main mod uses
 * nothing of it.
 */
@Mod("dndsheets_dungeon")
public class DndsheetsDungeonMod {
    public static final Logger LOGGER = LogManager.getLogger(DndsheetsDungeonMod.class);
    public static final String MODID = "dndsheets_dungeon";

    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    public DndsheetsDungeonMod() {
    }
}
