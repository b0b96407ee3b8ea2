// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;

/** The integrated server: one level, its players and its commands; ticks on the caller's thread. */
public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger("Server");
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer() {
        net.minecraftforge.server.ServerLifecycleHooks.setCurrentServer(this);
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the console, at the highest permission level. */
    public CommandSourceStack m_129893_() {
        // The console sits at the origin here; Minecraft's places it at the overworld's spawn
        // point.
        return new CommandSourceStack(this, null, overworld, Vec3.f_82478_, 4, c -> LOGGER.info(c.getString()));
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getLevel: null for a dimension that is not loaded. */
    @javax.annotation.Nullable
    public ServerLevel m_129880_(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        // Only the overworld exists here, so every other dimension gives null, unlike Minecraft,
        // where the nether and the end are loaded too.
        return overworld.m_46472_().equals(dimension) ? overworld : null;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld);
    }

    /** getWorldPath: a place in the world folder, which is "world" in the game folder. */
    public java.nio.file.Path m_129843_(net.minecraft.world.level.storage.LevelResource resource) {
        return net.minecraftforge.fml.loading.FMLPaths.GAMEDIR.get().resolve(getWorldData().getLevelName()).resolve(resource.getId()).normalize();
    }

    /** The saved world's data; its level name is the world folder's. */
    public net.minecraft.world.level.storage.WorldData getWorldData() {
        return new net.minecraft.world.level.storage.WorldData("world");
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** execute: runs the task on the server thread, at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in: runs the queued tasks and ticks the level; the host posts the tick events around it. */
    public void tickServer() {
        tickCount++;
        // Only the tasks queued before this tick run now; tasks they queue wait for the next tick.
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        overworld.tick();
        net.minecraft.gametest.framework.GameTestTicker.SINGLETON.tick();
    }
}
