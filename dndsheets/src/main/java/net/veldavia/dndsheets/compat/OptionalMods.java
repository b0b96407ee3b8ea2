package net.veldavia.dndsheets.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;

import net.minecraftforge.fml.ModList;

/**
 * The optional mods the pack integrates with, and checks of whether each side has them.
 */
public final class OptionalMods {

    /** Which physical side(s) must have the mod; {@code CLIENT} mods are not required on the server. */
    public enum Side { CLIENT, BOTH }

    public record Mod(String id, Side side, String url) { }

    /**
     * loaded() reports ids in this order. signature() sorts its own output.
     */
    public static final List<Mod> ALL = List.of(
        new Mod("curios", Side.BOTH, "https://www.curseforge.com/minecraft/mc-mods/curios"),
        new Mod("patchouli", Side.BOTH, "https://www.curseforge.com/minecraft/mc-mods/patchouli"),
        new Mod("jade", Side.CLIENT, "https://www.curseforge.com/minecraft/mc-mods/jade"),
        new Mod("pehkui", Side.BOTH, "https://www.curseforge.com/minecraft/mc-mods/pehkui"),
        new Mod("origins", Side.BOTH,
            "https://www.curseforge.com/minecraft/mc-mods/origins-forge"),
        new Mod("origins_classes", Side.BOTH,
            "https://www.curseforge.com/minecraft/search?search=origins%20classes")
    );

    private OptionalMods() { }

    public enum Status { PRESENT, MISSING_CLIENT, MISSING_SERVER, MISSING_BOTH }

    /** Presence of {@code mod} given which side(s) report it loaded. */
    public static Status status(Mod mod, Set<String> clientMods, Set<String> serverMods) {
        boolean client = clientMods.contains(mod.id());
        // A CLIENT mod always counts as present on the server, whatever serverMods holds. Its
        // status is therefore only PRESENT or MISSING_CLIENT.
        boolean server = mod.side() == Side.CLIENT || serverMods.contains(mod.id());
        if (client && server) return Status.PRESENT;
        if (!client && !server) return Status.MISSING_BOTH;
        return client ? Status.MISSING_SERVER : Status.MISSING_CLIENT;
    }

    /**
     * Sorted, comma-joined ids of the mods that are not present where required.
     * Empty when nothing is missing.
     */
    public static String signature(Set<String> clientMods, Set<String> serverMods) {
        // A TreeSet sorts the ids, so equal missing sets give equal strings. For example, missing
        // jade and curios gives "curios,jade".
        Set<String> missing = new TreeSet<>();
        for (Mod mod : ALL) {
            if (status(mod, clientMods, serverMods) != Status.PRESENT) {
                missing.add(mod.id());
            }
        }
        StringJoiner joined = new StringJoiner(",");
        missing.forEach(joined::add);
        return joined.toString();
    }

    /** Comma-joined ids of the optional mods loaded on this side. */
    public static String loaded() {
        List<String> ids = new ArrayList<>();
        for (Mod mod : ALL) {
            if (ModList.get().isLoaded(mod.id())) ids.add(mod.id());
        }
        // Gives an empty string when none are loaded; parse turns that back into an empty set.
        return String.join(",", ids);
    }

    /** Inverse of {@link #loaded}: the comma-separated ids, trimmed and sorted. */
    public static Set<String> parse(String csv) {
        Set<String> ids = new TreeSet<>();
        // "".split gives one blank entry, which is skipped here. " jade " is stored as "jade", and
        // duplicates collapse into one.
        for (String id : csv.split(",")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        return ids;
    }
}
