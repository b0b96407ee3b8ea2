/*
 * Sets up the mod once, when Forge constructs it. The constructor registers the common and client
 * configs, subscribes this instance to the Forge event bus, hands the content registries the mod
 * event bus, and registers every network message on one channel. It then registers the core
 * onboarding milestones and, only when that mod is present, the Roll for Initiative compatibility.
 * Message ids come from a static counter in call order, so both sides must register the same
 * messages in the same order. The class also holds the DM permission checks and a delayed-work
 * queue that the server tick drains.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.veldavia.dndsheets.compat.Mods;
import net.veldavia.dndsheets.compat.RfiCompat;
import net.veldavia.dndsheets.init.DndsheetsModEntities;
import net.veldavia.dndsheets.init.DndsheetsModMenus;
import net.veldavia.dndsheets.init.DndsheetsModSounds;
import net.veldavia.dndsheets.network.DiceRollMessage;
import net.veldavia.dndsheets.onboarding.OnboardingMilestones;
import net.veldavia.dndsheets.network.OnboardingMessage;
import net.veldavia.dndsheets.network.RestMessage;
import net.veldavia.dndsheets.network.ScreenActionMessage;
import net.veldavia.dndsheets.network.BrowseActionMessage;
import net.veldavia.dndsheets.network.ConversationMessage;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import net.veldavia.dndsheets.network.CreatureMenuMessage;
import net.veldavia.dndsheets.network.CreatureMenuRequestMessage;
import net.veldavia.dndsheets.network.MonsterSpawnMessage;
import net.veldavia.dndsheets.network.SheetClientMessage;
import net.veldavia.dndsheets.network.SheetRollButtonMessage;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.veldavia.dndsheets.network.SpellDescribeMessage;
import net.veldavia.dndsheets.network.SpellPackSyncMessage;
import net.veldavia.dndsheets.network.MonsterBindMessage;
import net.veldavia.dndsheets.network.StaffBindMessage;
import net.veldavia.dndsheets.network.TurnControlMessage;
import net.veldavia.dndsheets.network.TurnStateMessage;
import net.veldavia.dndsheets.network.TutorialOpenMessage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The dndsheets mod: character sheets, dice, combat, monsters and NPC talk.
 */
@Mod("dndsheets")
public class DndsheetsMod {
    /**
     * Shared logger for the mod; MagicItemRegistry, for one, reports a failed data load through
     * it.
     */
    public static final Logger LOGGER = LogManager.getLogger(DndsheetsMod.class);
    public static final String MODID = "dndsheets";

    /** The permission level of a DM: an operator, as {@code /sheet reloadspells} asks for. */
    private static final int DM_LEVEL = 2;

    /**
     * The one protocol string the channel offers and accepts.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Client and server both test the peer's version with equals, so only a peer that reports
     * exactly this string is accepted; changing it makes builds with different values refuse each
     * other.
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * The next message id. Each registration takes the current value and then increments it, so
     * TutorialOpenMessage gets 0, SpellPackSyncMessage 1, and so on. Inserting or reordering a
     * registration shifts every later id.
     */
    private static int messageID = 0;

    /**
     * The order matters: configs first, then event subscriptions and registries, then the
     * messages, so every id is handed out before the onboarding and compatibility setup runs.
     */
    public DndsheetsMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Registering this instance is what lets the @SubscribeEvent tick method below receive
        // server ticks.
        MinecraftForge.EVENT_BUS.register(this);
        DndsheetsModSounds.REGISTRY.register(bus);
        DndsheetsModMenus.REGISTRY.register(bus);
        DndsheetsModEntities.REGISTRY.register(bus);
        bus.addListener(DndsheetsModEntities::registerAttributes);
        MagicItemEvents.init();

        addNetworkMessage(TutorialOpenMessage.class, TutorialOpenMessage::buffer, TutorialOpenMessage::new,
                TutorialOpenMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(SpellPackSyncMessage.class, SpellPackSyncMessage::buffer, SpellPackSyncMessage::new,
                SpellPackSyncMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(TurnStateMessage.class, TurnStateMessage::buffer, TurnStateMessage::new,
                TurnStateMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(TurnControlMessage.class, TurnControlMessage::buffer, TurnControlMessage::new,
                TurnControlMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        // A null direction leaves this message unrestricted, so it may travel either way; the same
        // holds for RestMessage, OnboardingMessage and BrowseActionMessage. Their handlers must
        // therefore cope with arriving on either side.
        addNetworkMessage(MonsterBindMessage.class, MonsterBindMessage::buffer, MonsterBindMessage::new,
                MonsterBindMessage::handler, null);
        addNetworkMessage(StaffBindMessage.class, StaffBindMessage::buffer, StaffBindMessage::new,
                StaffBindMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(SheetClientMessage.class, SheetClientMessage::buffer, SheetClientMessage::new,
                SheetClientMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(SheetServerMessage.class, SheetServerMessage::buffer, SheetServerMessage::new,
                SheetServerMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(SheetRollButtonMessage.class, SheetRollButtonMessage::buffer, SheetRollButtonMessage::new,
                SheetRollButtonMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(DiceRollMessage.class, DiceRollMessage::buffer, DiceRollMessage::new,
                DiceRollMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(SpellDescribeMessage.class, SpellDescribeMessage::buffer, SpellDescribeMessage::new,
                SpellDescribeMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(RestMessage.class, RestMessage::buffer, RestMessage::new, RestMessage::handler, null);
        addNetworkMessage(OnboardingMessage.class, OnboardingMessage::buffer, OnboardingMessage::new,
                OnboardingMessage::handler, null);
        addNetworkMessage(ScreenActionMessage.class, ScreenActionMessage::buffer, ScreenActionMessage::new,
                ScreenActionMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(BrowseActionMessage.class, BrowseActionMessage::buffer, BrowseActionMessage::new,
                BrowseActionMessage::handler, null);
        addNetworkMessage(MonsterSpawnMessage.class, MonsterSpawnMessage::buffer, MonsterSpawnMessage::new,
                MonsterSpawnMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(CreatureMenuRequestMessage.class, CreatureMenuRequestMessage::buffer,
                CreatureMenuRequestMessage::new, CreatureMenuRequestMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(CreatureMenuMessage.class, CreatureMenuMessage::buffer, CreatureMenuMessage::new,
                CreatureMenuMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        addNetworkMessage(CreatureActionMessage.class, CreatureActionMessage::buffer, CreatureActionMessage::new,
                CreatureActionMessage::handler, NetworkDirection.PLAY_TO_SERVER);
        addNetworkMessage(ConversationMessage.class, ConversationMessage::buffer, ConversationMessage::new,
                ConversationMessage::handler, NetworkDirection.PLAY_TO_CLIENT);
        OnboardingMilestones.registerCore();
        // The compatibility code is set up only when Mods.ROLL_FOR_INITIATIVE is true, so it is
        // never touched when that mod is absent.
        if (Mods.ROLL_FOR_INITIATIVE) RfiCompat.init();
    }

    /** Merges {@code patch}'s fields into the player's client copy of the sheet. */
    public static void sendSheetFieldUpdate(ServerPlayer player, JsonObject patch) {
        // Serialises the patch to JSON text, encodes it as UTF-8 bytes and sends it to this one
        // player only.
        PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new SheetClientMessage(patch.toString().getBytes(StandardCharsets.UTF_8), true));
    }

    /** Registers a message on {@link #PACKET_HANDLER}; a null direction lets it go both ways. */
    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer,
            NetworkDirection direction) {
        // Optional.ofNullable turns a null direction into an empty Optional, which the channel
        // takes as no restriction on direction.
        PACKET_HANDLER.registerMessage(messageID++, messageType, encoder, decoder, messageConsumer,
                Optional.ofNullable(direction));
    }

    /**
     * True when the command source has at least DM_LEVEL, which is 2.
     */
    public static boolean canActAsDm(CommandSourceStack source) {
        return source.hasPermission(DM_LEVEL);
    }

    /**
     * The same DM_LEVEL test, applied to a player instead of a command source.
     */
    public static boolean canActAsDm(Player player) {
        return player.hasPermissions(DM_LEVEL);
    }

    /**
     * Delayed work waiting for its tick. The queue is concurrent so queueServerWork can add items
     * while the server tick is iterating over it.
     */
    private static final ConcurrentLinkedQueue<WorkItem> WORK = new ConcurrentLinkedQueue<>();

    /**
     * ticksLeft is a one-element array because record components are final; the tick decrements
     * element 0 in place.
     */
    private record WorkItem(Runnable work, int[] ticksLeft) { }

    /** Runs {@code action} on the server thread after {@code ticks} server ticks. */
    public static void queueServerWork(int ticks, Runnable action) {
        // With ticks 3 the counter falls to 2, 1 and then 0 at the end of the next three ticks, so
        // the action runs at the end of the third. A ticks value of 0 or below runs at the end of
        // the next tick.
        WORK.add(new WorkItem(action, new int[]{ticks}));
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // The tick event fires at both the start and the end of a tick; counting only at END makes
        // each item lose exactly one per tick.
        if (event.phase != TickEvent.Phase.END) return;
        List<WorkItem> due = new ArrayList<>();
        for (WorkItem item : WORK) {
            // Every waiting item counts down on every tick, whether or not it becomes due.
            if (--item.ticksLeft()[0] <= 0) due.add(item);
        }
        // Removed before running, so work queued by a running action waits for the next tick.
        WORK.removeAll(due);
        // Due items run in the order they were queued, because the queue iterates first-in
        // first-out and the list keeps that order.
        due.forEach(item -> item.work().run());
    }
}
