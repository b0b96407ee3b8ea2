/*
 * Sets up a second mod with its own network channel and logger. The constructor adds two lifecycle
 * listeners to the mod event bus and registers five message types in a fixed order. Message ids
 * come from a counter that goes up with each registration, so both sides must register the same
 * messages in the same order for the ids to match. Common setup adds the dungeon onboarding
 * milestones once; client setup registers the dungeon walkthrough actions.
 */
package net.veldavia.dndsheets.dungeon;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.veldavia.dndsheets.dungeon.client.DungeonOnboarding;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonPasteCheckMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonPieceListMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonPieceRemoveMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonTraceChunkMessage;
import net.veldavia.dndsheets.onboarding.OnboardingMilestones;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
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

    /**
     * The two equals checks accept a peer only if it reports the same version string, so changing
     * this string makes the channel refuse peers that still use the old one.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * This is the next message id. It is read and then increased on each registration, so the
     * first message registered gets 0.
     */
    private static int messageID = 0;

    public DndsheetsDungeonMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Milestones are added at common setup, which runs on client and server alike, while the
        // walkthrough actions are registered only at client setup.
        bus.addListener((FMLCommonSetupEvent event) -> registerMilestones());
        bus.addListener((FMLClientSetupEvent event) -> DungeonOnboarding.registerActions());

        // The order of these calls fixes each message's id: DungeonPieceRemoveMessage is 0,
        // DungeonTraceChunkMessage 1, and so on up to DungeonLogicMessage at 4. Adding a message
        // in the middle shifts every id after it.
        addNetworkMessage(DungeonPieceRemoveMessage.class, DungeonPieceRemoveMessage::buffer, DungeonPieceRemoveMessage::new,
                DungeonPieceRemoveMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(DungeonTraceChunkMessage.class, DungeonTraceChunkMessage::buffer, DungeonTraceChunkMessage::new,
                DungeonTraceChunkMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(DungeonPieceListMessage.class, DungeonPieceListMessage::buffer, DungeonPieceListMessage::new,
                DungeonPieceListMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(DungeonPasteCheckMessage.class, DungeonPasteCheckMessage::buffer, DungeonPasteCheckMessage::new,
                DungeonPasteCheckMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        // DungeonLogicMessage is the only one of the five not tied to a single direction.
        addNetworkMessage(DungeonLogicMessage.class, DungeonLogicMessage::buffer, DungeonLogicMessage::new,
                DungeonLogicMessage::handler, null);
    }

    /** Registers a message on {@link #PACKET_HANDLER}; a null direction lets it go both ways. */
    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer,
            NetworkDirection direction) {
        // Optional.ofNullable turns a null direction into an empty Optional, which is how
        // registerMessage is told there is no direction limit.
        PACKET_HANDLER.registerMessage(messageID++, messageType, encoder, decoder, messageConsumer,
                Optional.ofNullable(direction));
    }

    /** The dungeon milestones: a paste ({@code room_drawn}, marked by the server), a map import and its walkthrough seen (marked by the client). */
    private static synchronized void registerMilestones() {
        // Once a game: an id registered twice is rejected.
        if (OnboardingMilestones.byId("room_drawn") != null) return;
        // room_drawn is also what the check above looks for, so it must stay registered here. The
        // method is synchronized so two calls at the same moment cannot both pass that check and
        // register every milestone twice.
        OnboardingMilestones.register(OnboardingMilestones.of("room_drawn", OnboardingMilestones.Role.DM, 140,
                "dndsheets:dm/dungeons", false));
        OnboardingMilestones.register(OnboardingMilestones.of("dungeon_import", OnboardingMilestones.Role.DM, 150,
                "dndsheets:dm/dungeons", true));
        // seen_import_help goes through hiddenFlag, not of, so it is given no role, number or
        // guide entry.
        OnboardingMilestones.register(OnboardingMilestones.hiddenFlag("seen_import_help"));
    }
}
