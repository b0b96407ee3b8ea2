// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being constructed: its id, its MOD bus and the configs it registers. */
public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CURRENT = new ThreadLocal<>();
    /** Every config registered by every mod, in order; the host loads them. */
    public static final List<ModConfig> CONFIGS = new ArrayList<>();

    private final String modId;
    private final IEventBus modBus;

    public ModLoadingContext(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public static ModLoadingContext get() {
        return CURRENT.get();
    }

    /** Stand-in: sets the context while a mod is constructed. */
    public static void set(ModLoadingContext context) {
        CURRENT.set(context);
    }

    public IEventBus modBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // The config only joins the shared list; Forge instead hands it to the active mod's
        // container.
        CONFIGS.add(new ModConfig(spec, modId, fileName));
    }
}
