// Stand-in host, written for this project: loads the mods and runs the stand-in game; not Minecraft or Forge.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import standin.client.ClientSide;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.nbt.TagParser;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.BusImpl;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The stand-in integrated game: loads both mods, fires the lifecycle events, starts the server
 * with one operator player, and runs the player's lines, collecting what the player would see.
 */
public final class Host {
    /** The operator level of the launcher's player. */
    public static final int OP = 4;

    public final ModLoader mods = new ModLoader();
    public final MinecraftServer server;
    public final ServerPlayer player;

    /** The entity renderers the mods registered, by entity type. */
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers;
    /** What the player saw while logging in. */
    public final List<String> started;
    /** Every chat line sent to the player, as the client received it. */
    public final List<Component> chat = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    /** The chat lines of the players joined by a "join" line, each with its name. */
    private final List<String> othersSaw = new ArrayList<>();
    /** When each config file was last read, to reload it when it changes (as Forge's file watcher does). */
    private final Map<ModConfig, FileTime> configTimes = new HashMap<>();

    private Host(Path gameDir, int permissionLevel) throws IOException {
        captureLog();
        FMLPaths.gameDir = gameDir;
        // The last game's player, if any, leaves first, as when quitting to the title screen.
        if (Minecraft.m_91087_().f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ((BusImpl) MinecraftForge.EVENT_BUS).clear();
        ModLoadingContext.CONFIGS.clear();
        ClientSide.reset();
        ModList.get().loadedIds().clear();
        ModList.get().loadedIds().addAll(ModList.OPTIONAL_DEFAULT);
        mods.load();
        // Only the sound event, entity type and menu type registries get a RegisterEvent here,
        // unlike Forge, which posts one for every registry, so a mod's listener for blocks, items
        // or other registries is never called.
        mods.postModBus(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
        mods.postModBus(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        mods.postModBus(new RegisterEvent(ForgeRegistries.MENU_TYPES));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        mods.postModBus(new EntityAttributeCreationEvent(attributes));
        DefaultAttributes.setModded(attributes);
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            config.getSpec().load(file);
            configTimes.put(config, Files.getLastModifiedTime(file));
            mods.modBus(config.getModId()).post(new ModConfigEvent.Loading(config));
        }
        mods.postModBus(new RegisterKeyMappingsEvent());
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        mods.postModBus(overlays);
        ClientSide.setOverlays(overlays.overlays().values());
        mods.postModBus(new FMLCommonSetupEvent());
        mods.postModBus(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        mods.postModBus(renderers);
        entityRenderers = renderers.providers();
        // The client's first resource load runs the reload listeners the mods registered.
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        mods.postModBus(reload);
        for (PreparableReloadListener listener : reload.listeners()) {
            if (listener instanceof ResourceManagerReloadListener step) step.m_6213_(Minecraft.m_91087_().m_91098_());
        }
        server = new MinecraftServer();
        Minecraft.m_91087_().singleplayerServer = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        SimpleChannel.clientThread = task -> Minecraft.m_91087_().m_6937_(task);
        player = join("Dev", permissionLevel);
        CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        ClientPacketListener.commandSink = command -> {
            // As Forge does, a command of the client's own runs on the client; the rest goes to the server.
            if (clientCommands.getRoot().getChild(command.split(" ")[0]) == null) {
                server.m_129892_().m_230957_(player.m_20203_(), command);
                return;
            }
            CommandSourceStack client = new CommandSourceStack(null, Minecraft.m_91087_().f_91074_, null,
                    player.m_20182_(), permissionLevel, message -> ClientSide.receiveSystemMessage(message, false));
            try {
                clientCommands.execute(command, client);
            } catch (CommandSyntaxException e) {
                client.m_81352_(Component.m_237113_(e.getMessage()));
            }
        };
        ClientPacketListener.chatSink = text -> chat(player, text);
        // The client and server finish the login exchange (two ticks) before the player acts.
        tick();
        tick();
        started = ClientSide.takeMessages();
    }

    /** Starts the game with its folder at {@code gameDir}; the player is an operator. */
    public static Host start(Path gameDir) {
        return start(gameDir, OP);
    }

    /** Starts the game with the player at {@code permissionLevel} (0: not an operator). */
    public static Host start(Path gameDir, int permissionLevel) {
        try {
            return new Host(gameDir, permissionLevel);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A player joins at the level's origin; {@code permissionLevel} 0 is a non-operator. */
    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), name, permissionLevel);
        // The same name comes back with the same UUID after a restart, so saved data finds it again.
        p.m_20084_(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
        if (player == null) {
            // The launcher's player is the client's: its messages cross to the client as JSON.
            SimpleChannel.clientPlayer = p;
            p.messages = (message, actionBar) -> {
                Component received = Component.Serializer.fromJson(Component.Serializer.toJson(message));
                if (!actionBar) chat.add(received);
                ClientSide.receiveSystemMessage(received, actionBar);
            };
            ClientSide.start(p.m_20148_(), name, permissionLevel);
            // The client level reads block states straight from the server level, so a change
            // shows on the client at once, unlike the game, which sends chunk and block updates
            // over the network.
            Minecraft.m_91087_().f_91073_.blocks = server.m_129783_()::m_8055_;
        } else {
            ClientSide.playerJoined(p.m_20148_(), name);
        }
        // A player who played in this world before gets back the data the mods keep with it.
        Path saved = playerData(p);
        try {
            if (Files.exists(saved)) p.getPersistentData().m_128391_(TagParser.m_129359_(Files.readString(saved)));
        } catch (IOException | CommandSyntaxException e) {
            throw new IllegalStateException("Unreadable player data " + saved, e);
        }
        server.m_129783_().m_7967_(p);
        server.m_6846_().m_11314_().add(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /**
     * Runs one input line as the player: "/command" is typed in chat; "click label", "mouse x y",
     * "drag x1 y1 x2 y2", "type text", "key name" and "close" are the player's hands on the open
     * screen ("shift click label" and "ctrl click label" click with that key held); "wait N" lets
     * N ticks pass; "chat text" says a chat line; "blocks x1 y1 z1 x2 y2 z2" shows the blocks in a
     * box, "hud" the texts the HUD overlays draw; "respawn" is the death screen's Respawn button.
     * The hands in the world: "use x y z" right-clicks that block with the item in hand ("shift use
     * ..." while sneaking; "shift use" the air), "break x y z" breaks a block, "walk x y z" walks
     * there (and shows where the player stopped), "hold n" takes hotbar slot n in hand; "as name
     * use|break|walk|hold ..." does so as that player.
     * "join name" brings in another
     * player (no operator) and "as name /command" types a command as that player; its chat lines
     * print as "[name] text". "look selector" puts the crosshair on an entity, "use" right-clicks what it is on ("use selector":
     * looks at that entity first),
     * "tooltip" shows the tooltip of the item in hand.
     * "as name click|type|key|close ..." works the open screen for that
     * player: what it sends to the server comes from that player. "mods id,id" sets the optional
     * mods loaded from now on (the server's list sent at login stays as it was). "pick file" is the
     * file the player picks in the next file dialog. Then the game ticks once; returns what the player saw: chat and action-bar lines and
     * the open screen.
     */
    public List<String> run(String line) {
        line = line.strip();
        List<String> out = new ArrayList<>();
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        boolean done = true;
        if (line.startsWith("/")) {
            Minecraft.m_91087_().f_91074_.f_108617_.m_246623_(line.substring(1));
        } else if (line.startsWith("wait ")) {
            for (int i = Integer.parseInt(arg.strip()); i > 0; i--) tick();
        } else if (line.startsWith("click ") || line.startsWith("shift click ") || line.startsWith("ctrl click ") || line.startsWith("mouse ") || line.startsWith("drag ") || line.startsWith("scroll ")
                || line.startsWith("type ") || line.startsWith("key ") || line.equals("close")) {
            done = hands(line);
        } else if (line.startsWith("pick ")) {
            TinyFileDialogs.picked = arg.strip();
        } else if (line.startsWith("mods")) {
            ModList.get().loadedIds().clear();
            for (String id : arg.split(",")) if (!id.isBlank()) ModList.get().loadedIds().add(id.strip());
        } else if (WorldHands.takes(line)) {
            out.addAll(WorldHands.run(this, player, line));
        } else if (line.startsWith("chat ")) {
            Minecraft.m_91087_().f_91074_.f_108617_.m_246175_(arg);
        } else if (line.startsWith("blocks ")) {
            out.addAll(blocks(arg));
        } else if (line.equals("look") || line.startsWith("look ")) {
            done = look(arg.strip());
        } else if (line.equals("use") || line.startsWith("use ")) {
            done = arg.isBlank() || look(arg.strip());
            if (done) use();
        } else if (line.equals("tooltip")) {
            out.addAll(tooltip());
        } else if (line.equals("hud")) {
            out.addAll(ClientSide.hud());
        } else if (line.equals("respawn")) {
            // The death screen's Respawn: the player comes back at full health.
            done = player.m_21224_();
            if (done) {
                // The same ServerPlayer is healed in place and only PlayerRespawnEvent is posted,
                // unlike the game, which builds a new player entity and has Forge post
                // PlayerEvent.Clone first, so data a mod copies in a Clone listener stays as it
                // was without that listener running.
                player.m_21153_(player.m_21233_());
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
            }
        } else if (line.startsWith("join ")) {
            String name = arg.strip();
            join(name, 0).messages = (c, bar) -> othersSaw.add("[" + name + "] " + (bar ? "[bar] " : "") + c.getString());
        } else if (line.startsWith("as ") && arg.contains(" /")) {
            ServerPlayer other = server.m_6846_().m_11255_(arg.substring(0, arg.indexOf(' ')));
            done = other != null;
            if (done) server.m_129892_().m_230957_(other.m_20203_(), arg.substring(arg.indexOf(' ') + 1));
        } else if (line.startsWith("as ") && WorldHands.takes(arg.substring(arg.indexOf(' ') + 1))) {
            ServerPlayer other = server.m_6846_().m_11255_(arg.substring(0, arg.indexOf(' ')));
            done = other != null;
            if (done) out.addAll(WorldHands.run(this, other, arg.substring(arg.indexOf(' ') + 1)));
        } else if (line.startsWith("as ") && arg.contains(" ")) {
            SimpleChannel.actingFor = server.m_6846_().m_11255_(arg.substring(0, arg.indexOf(' ')));
            try {
                done = SimpleChannel.actingFor != null && hands(arg.substring(arg.indexOf(' ') + 1));
            } finally {
                SimpleChannel.actingFor = null;
            }
        } else if (!line.isEmpty()) {
            out.add("[host] unknown line: " + line);
        }
        if (!done) out.add("[host] nothing took: " + line);
        tick();
        out.addAll(ClientSide.takeMessages());
        out.addAll(othersSaw);
        othersSaw.clear();
        out.addAll(ClientSide.describe());
        return out;
    }

    /** The player's hands on the open screen: "click label" (also "shift click", "ctrl click"), "mouse x y", "drag x1 y1 x2 y2", "type text", "key name" or "close". */
    private static boolean hands(String line) {
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        if (line.startsWith("click ")) return ClientSide.click(arg);
        if (line.startsWith("shift click ") || line.startsWith("ctrl click ")) {
            return ClientSide.click(line.substring(line.indexOf("click ") + 6), line.startsWith("shift"), line.startsWith("ctrl"));
        }
        if (line.startsWith("scroll ")) return ClientSide.scroll(Integer.parseInt(arg.strip()));
        if (line.startsWith("mouse ") || line.startsWith("drag ")) {
            double[] at = java.util.Arrays.stream(arg.strip().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
            return at.length == 2 ? ClientSide.mouse(at[0], at[1]) : at.length == 4 && ClientSide.drag(at[0], at[1], at[2], at[3]);
        }
        if (line.startsWith("type ")) return ClientSide.type(arg);
        if (line.startsWith("key ")) return ClientSide.key(arg.strip());
        return line.equals("close") && ClientSide.close();
    }

    /** "look selector": the crosshair goes onto the first entity the selector finds other than the player; "look" alone onto nothing. */
    private boolean look(String selector) {
        Minecraft.m_91087_().f_91077_ = null;
        if (selector.isEmpty()) return true;
        try {
            for (Entity entity : EntityArgument.m_91449_().parse(new StringReader(selector)).find(player.m_20203_())) {
                if (entity == player) continue;
                Minecraft.m_91087_().f_91077_ = new EntityHitResult(entity);
                return true;
            }
        } catch (CommandSyntaxException e) {
            return false;
        }
        return false;
    }

    /**
     * "use": a right click on what the crosshair is on, an entity or nothing (the air). The client
     * posts its interaction event; on an entity, unless a listener cancels it, the server posts its
     * own; at the air the server hears of it either way, as the game's use packet goes regardless.
     */
    private void use() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91077_ instanceof EntityHitResult hit && hit.m_82443_().m_6084_()) {
            if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(mc.f_91074_, InteractionHand.MAIN_HAND, hit.m_82443_()))) {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, hit.m_82443_()));
            }
        } else {
            WorldHands.useItem(player, false);
        }
    }

    /**
     * "tooltip": the tooltip of the item in the player's hand, as the client shows it when the
     * mouse rests on it: its name, then what {@link ItemTooltipEvent} listeners add.
     */
    private List<String> tooltip() {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) return List.of("[tooltip] none");
        // The list starts with the hover name only, unlike ItemStack's getTooltipLines in the
        // game, which also adds lines such as enchantments and lore before the event's listeners
        // run.
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.m_91087_().f_91074_, lines));
        return lines.stream().map(l -> "[tooltip] " + l.getString()).toList();
    }

    /** A player's chat line: {@link ServerChatEvent}, then, unless a listener cancelled it, "<name> text" to everyone. */
    public void chat(ServerPlayer from, String text) {
        // The line that is broadcast is always the original text, unlike Forge, which sends the
        // message the event holds after its listeners, so a listener that changes the message does
        // not change what players see here.
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(from, text))) return;
        server.m_6846_().m_240416_(Component.m_237110_("chat.type.text", from.m_5446_(), text), false);
    }

    /** "blocks x1 y1 z1 x2 y2 z2": every block in the box that is not air, one line each. */
    private List<String> blocks(String arg) {
        int[] c = java.util.Arrays.stream(arg.strip().split("\\s+")).mapToInt(Integer::parseInt).toArray();
        List<String> out = new ArrayList<>();
        for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
            for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
                    BlockState state = server.m_129783_().m_8055_(new BlockPos(x, y, z));
                    if (!state.m_60795_()) out.add("[block] " + x + " " + y + " " + z + " " + state);
                }
            }
        }
        if (out.isEmpty()) out.add("[block] none");
        return out;
    }

    /** Where the world keeps a player's data (here the data the mods keep with it, as text). */
    private Path playerData(ServerPlayer p) {
        return server.m_129843_(new LevelResource("playerdata")).resolve(p.m_20149_() + ".snbt");
    }

    /**
     * The game quits: the server stops ({@link ServerStoppingEvent}, then {@link ServerStoppedEvent})
     * and saves each player's data with the world.
     */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            try {
                Files.createDirectories(playerData(p).getParent());
                // Only the mods' persistent data is written, unlike the game's player files, which
                // also hold position, inventory, health and the rest of the player, so these come
                // back fresh when a player joins again.
                Files.writeString(playerData(p), p.getPersistentData().toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tickServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        syncInventory();
        syncHealth();
        ClientSide.tick();
        reloadChangedConfigs();
    }

    /** The player's slots reach the client, as the game's container sync sends them (the stacks are shared). */
    private void syncInventory() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        Inventory from = player.m_150109_(), to = local.m_150109_();
        to.f_35977_ = from.f_35977_;
        for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i));
    }

    /** The player's health, its maximum and absorption reach the client, as the game's health and attribute updates send them. */
    private void syncHealth() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        local.m_21051_(Attributes.f_22276_).m_22100_(player.m_21233_());
        local.m_21153_(player.m_21223_());
        local.setAbsorptionAmount(player.m_6103_());
    }

    private void reloadChangedConfigs() {
        configTimes.replaceAll((config, time) -> {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            try {
                FileTime now = Files.getLastModifiedTime(file);
                if (now.equals(time)) return time;
                config.getSpec().load(file);
                mods.modBus(config.getModId()).post(new ModConfigEvent.Reloading(config));
                return now;
            } catch (IOException e) {
                return time;
            }
        });
    }

    /** The log lines written since start. */
    public List<String> log() {
        return log;
    }

    private void captureLog() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("host" + System.identityHashCode(this), null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                log.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
    }
}
