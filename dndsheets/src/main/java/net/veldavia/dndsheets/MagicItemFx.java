package net.veldavia.dndsheets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Presentation for magic items: the summary line of an item's stat boosts,
 * damage affinities and any granted spell, joined with commas.
 */
public final class MagicItemFx {

    private MagicItemFx() {}

    /** Summary parts for a magic item's effects — bonuses, affinities, then granted spell. */
    public static List<Component> summary(
            MagicItemRegistry.MagicItem it) {
        List<Component> parts = new ArrayList<>();
        // Zero bonuses are left out; negative ones keep their minus sign.
        if (it.acBonus() != 0)
            parts.add(Component.m_237110_("chat.dndsheets.magicitem.bonus.ac", signed(it.acBonus())));
        if (it.saveBonus() != 0)
            parts.add(Component.m_237110_("chat.dndsheets.magicitem.bonus.save", signed(it.saveBonus())));
        // The TreeMap copy sorts affinities by damage type key, so their order in the line is
        // stable whatever map the item holds.
        for (Map.Entry<String, String> e : new TreeMap<>(it.affinities()).entrySet()) {
            String type = DamageTypes.normalize(e.getKey());
            // Any value other than "immune" or "vulnerable", unknown strings included, is shown as
            // resistance.
            String kind = switch (e.getValue()) {
                case "immune" -> "immunity";
                case "vulnerable" -> "vulnerability";
                default -> "resistance";
            };
            parts.add(Component.m_237110_("chat.dndsheets.magicitem.bonus." + kind,
                    Component.m_237115_("gui.dndsheets.sheet_adjust.damage_" + type)));
        }
        if (it.grantsSpellId() != null) {
            SpellRegistry.Spell sp = SpellRegistry.get(it.grantsSpellId());
            // An unknown spell id is still listed, as its raw id text, rather than dropped.
            parts.add(Component.m_237110_("chat.dndsheets.magicitem.bonus.spell",
                    sp != null ? ContentNames.of(sp.name()) : Component.m_237113_(it.grantsSpellId())));
        }
        return parts;
    }

    /** The summary as one comma-joined line (null when it has no effects). */
    public static MutableComponent joined(
            MagicItemRegistry.MagicItem it) {
        List<Component> parts = summary(it);
        // Null rather than an empty component, so callers can skip the line entirely.
        if (parts.isEmpty()) return null;
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.m_130946_(", ");
            out.m_7220_(parts.get(i));
        }
        return out;
    }

    private static String signed(int v) {
        // Example: 2 gives "+2" and -1 gives "-1"; summary never passes 0.
        return v > 0 ? "+" + v : String.valueOf(v);
    }
}
