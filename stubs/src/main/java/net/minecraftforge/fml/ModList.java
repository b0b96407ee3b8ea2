// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.TreeSet;

/** Which mods are loaded: the two mods of this jar, plus the optional mods the host pretends to have. */
public class ModList {
    /** The optional mods the stand-in has by default; a test may change this set. */
    public static final Set<String> OPTIONAL_DEFAULT = Set.of("curios", "patchouli", "jade", "pehkui",
            "origins", "origins_classes", "rollforinitiative", "polyhedrals");
    private static final ModList INSTANCE = new ModList();
    /**
     * Filled only from the fixed defaults, unlike Forge, which lists the mods found at launch.
     */
    private final Set<String> loaded = new TreeSet<>(OPTIONAL_DEFAULT);

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Stand-in: the set of loaded mod ids, which the host and tests may change. */
    public Set<String> loadedIds() {
        return loaded;
    }
}
