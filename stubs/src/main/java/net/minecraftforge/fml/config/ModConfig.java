// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** A registered config of a mod: its spec and file name. */
public class ModConfig {
    public enum Type { COMMON, CLIENT }

    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    /**
     * Takes no type, unlike Forge, whose ModConfig reports it through getType.
     */
    public ModConfig(ForgeConfigSpec spec, String modId, String fileName) {
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }
}
