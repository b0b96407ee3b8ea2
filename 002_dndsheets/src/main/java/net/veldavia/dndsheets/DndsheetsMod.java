package net.veldavia.dndsheets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The dndsheets mod: character sheets, dice, combat, monsters and NPC talk.
 */
@Mod("dndsheets")
public class DndsheetsMod {
    public static final Logger LOGGER = LogManager.getLogger(DndsheetsMod.class);
    public static final String MODID = "dndsheets";

    /** The permission level of a DM: an operator, as {@code /sheet reloadspells} asks for. */
    private static final int DM_LEVEL = 2;

    public DndsheetsMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        MinecraftForge.EVENT_BUS.register(this);
    }

    public static boolean canActAsDm(CommandSourceStack source) {
        return source.hasPermission(DM_LEVEL);
    }

    public static boolean canActAsDm(Player player) {
        return player.hasPermissions(DM_LEVEL);
    }

    private static final ConcurrentLinkedQueue<WorkItem> WORK = new ConcurrentLinkedQueue<>();

    private record WorkItem(Runnable work, int[] ticksLeft) { }

    /** Runs {@code action} on the server thread after {@code ticks} server ticks. */
    public static void queueServerWork(int ticks, Runnable action) {
        WORK.add(new WorkItem(action, new int[]{ticks}));
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        List<WorkItem> due = new ArrayList<>();
        for (WorkItem item : WORK) {
            if (--item.ticksLeft()[0] <= 0) due.add(item);
        }
        // Removed before running, so work queued by a running action waits for the next tick.
        WORK.removeAll(due);
        due.forEach(item -> item.work().run());
    }
}
