package net.veldavia.dndsheets;

import java.util.Locale;
import java.util.TreeMap;

/**
 * The consumable FX families: the "school" a potion belongs to.
 *
 * <p>A declared {@code fx} string decides the family. {@code resist:<type>} carries its damage type
 * along with the family. Without a recognised {@code fx}, the family is derived from the item's
 * structured effect markers.
 */
public final class ConsumableFx {

    /** The consumable families. {@link #RESIST} carries a normalized damage type; the rest do not. */
    public enum Kind {
        HEAL,
        WARD,
        BUFF,
        RESIST,
        GENERIC
    }

    /**
     * A consumable's family. {@code damageType} is the normalized ({@link DamageTypes}) subject for
     * {@link Kind#RESIST} and {@code null} for every other kind.
     */
    public record Family(Kind kind, String damageType) {}

    private ConsumableFx() {}

    /**
     * The family of one consumable. A recognised {@code fx} is authoritative. Otherwise the family is
     * derived from the entry's structured markers: resistance, then heal, then ward, then buff.
     * {@code GENERIC} is reached only when all of those markers are absent.
     */
    public static Family family(MagicItemRegistry.MagicItem item) {
        // A declared fx wins even when the markers disagree; only a null, blank or unrecognised fx
        // falls through to them.
        Family declared = parse(item.fx());
        if (declared != null) {
            return declared;
        }
        // Keys are sorted before normalizing, so {fire, cold} picks cold whatever the map's own
        // iteration order is.
        if (!item.temporaryAffinities().isEmpty()) {
            // Pick one subject deterministically: the alphabetically first damage type.
            return new Family(Kind.RESIST, DamageTypes.normalize(
                    new TreeMap<>(item.temporaryAffinities()).firstKey()));
        }
        if (item.healDice() != null) {
            return new Family(Kind.HEAL, null);
        }
        if (item.temporaryHpDice() != null) {
            return new Family(Kind.WARD, null);
        }
        if (item.grantsCondition() != null) {
            return new Family(Kind.BUFF, null);
        }
        return new Family(Kind.GENERIC, null);
    }

    /** Parses a declared {@code fx} string; {@code null} when absent or not recognised. */
    static Family parse(String fx) {
        if (fx == null) {
            return null;
        }
        // ROOT casing keeps matching independent of the default locale; " Heal " and "HEAL" both
        // match heal.
        String value = fx.trim().toLowerCase(Locale.ROOT);
        if (value.startsWith("resist:")) {
            String type = value.substring("resist:".length()).trim();
            // An empty subject, as in "resist:" or "resist:  ", yields null so the markers decide
            // instead.
            return type.isEmpty() ? null : new Family(Kind.RESIST, DamageTypes.normalize(type));
        }
        return switch (value) {
            case "heal" -> new Family(Kind.HEAL, null);
            case "ward" -> new Family(Kind.WARD, null);
            case "buff" -> new Family(Kind.BUFF, null);
            case "generic" -> new Family(Kind.GENERIC, null);
            // Unknown values return null rather than GENERIC, so only an explicit "generic"
            // overrides the markers.
            default -> null;
        };
    }
}
