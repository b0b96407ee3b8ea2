// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: its player, level and open screen, the font, settings, HUD and window, and the
 * queue of work for the client thread. The stand-in is driven by the host, which calls
 * {@link #tick} once per game tick.
 *
 * <p>The fields exist under their SRG names and, where the mod's Mojang-named code reads them,
 * under their Mojang names too; the client sets both together.
 */
public class Minecraft implements Executor {
    private static volatile Minecraft instance;

    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public LocalPlayer player;
    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** screen */
    @Nullable
    public Screen f_91080_;
    /** hitResult: what the crosshair is on, or null. */
    @Nullable
    public net.minecraft.world.phys.HitResult f_91077_;
    /** font */
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    /** options */
    public final Options f_91066_ = new Options();
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** gui */
    public final Gui f_91065_ = new Gui();

    /** Stand-in: the integrated server the player plays on, or null. */
    @Nullable
    public MinecraftServer singleplayerServer;

    private final Window window = new Window();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderer =
            new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer =
            new net.minecraft.client.renderer.block.BlockRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer =
            new net.minecraft.client.renderer.entity.ItemRenderer();
    private final net.minecraft.server.packs.resources.ResourceManager resourceManager =
            new net.minecraft.server.packs.resources.ResourceManager();
    private final net.minecraft.client.renderer.texture.TextureManager textureManager =
            new net.minecraft.client.renderer.texture.TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Runnable> endOfTick = new ArrayList<>();

    protected Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        // Here the first call creates a client, while the game's getInstance only returns the one
        // made at startup.
        Minecraft client = instance;
        if (client == null) {
            synchronized (Minecraft.class) {
                if (instance == null) instance = new Minecraft();
                client = instance;
            }
        }
        return client;
    }

    public static Minecraft getInstance() {
        return m_91087_();
    }

    /** Stand-in: a fresh client, for a fresh start of the game. */
    public static synchronized Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    // ---- Screens -----------------------------------------------------------------

    /**
     * setScreen: the old screen, when it is replaced, hears {@link ScreenEvent.Closing} and is
     * told it was removed; the new one (null closes) is set, and its init
     * runs with the window's size.
     */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        // No ScreenEvent.Opening is posted here, and null stays null: in the game, closing with no
        // level opens the title screen, and a dead player gets the death screen.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void setScreen(@Nullable Screen screen) {
        m_91152_(screen);
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** renderBuffers */
    public net.minecraft.client.renderer.RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getEntityRenderDispatcher */
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() {
        return entityRenderer;
    }

    /** getBlockRenderer */
    public net.minecraft.client.renderer.block.BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getConnection: the player's connection, or null when not in a world. */
    @Nullable
    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    /** getItemRenderer */
    public net.minecraft.client.renderer.entity.ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getResourceManager */
    public net.minecraft.server.packs.resources.ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getTextureManager */
    public net.minecraft.client.renderer.texture.TextureManager m_91097_() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The server from the server list being played on; null in single player. */
    @Nullable
    public ServerData getCurrentServer() {
        // This is always null here, even when connected; the game returns the server entry it
        // joined.
        return null;
    }

    /** Stand-in: sets the player (both fields), or clears it. */
    public void setPlayer(@Nullable LocalPlayer player) {
        this.f_91074_ = player;
        this.player = player;
    }

    // ---- The client thread -----------------------------------------------------------

    /** tell: queues work for the client thread's next tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    /**
     * Queues work for the client thread's next tick. (The stand-in's server and client share one
     * thread, so work handed over is always queued, as it is in the game when it comes from
     * another thread.)
     */
    @Override
    public void execute(Runnable task) {
        m_6937_(task);
    }

    /** Stand-in: work to run once, after the end of the next tick (the host lets go of keys there). */
    public void atEndOfNextTick(Runnable task) {
        synchronized (endOfTick) {
            endOfTick.add(task);
        }
    }

    /**
     * Stand-in: one client tick. The queued work runs, {@link TickEvent.ClientTickEvent} START is
     * posted, the open screen and the level tick, END is posted, then the end-of-tick work runs.
     */
    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null) f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        List<Runnable> after;
        synchronized (endOfTick) {
            after = new ArrayList<>(endOfTick);
            endOfTick.clear();
        }
        after.forEach(Runnable::run);
    }
}
