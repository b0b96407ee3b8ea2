package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Vista de recursos del jugador: una fuente única que decide QUÉ pools se
 * muestran y con cuántos usos restantes.
 *
 * <p>Cada pool sale de reglas que ya viven en el motor: {@link CharacterRules}
 * (qué da cada nivel, p. ej. rageUsesFor/kiPointsFor) y {@link RestResource}
 * (cuántos usos QUEDAN de un recurso, p. ej. usesLeft/isSpent). Aquí solo se
 * ensambla la lista "qué recursos tiene esta ficha ahora y cuánto le queda".
 */
public final class ResourceView {

    /** Un pool de recursos listo para pintar como chip: icono, clave de
     *  traducción del nombre y usos restantes/máximos ({@code max==-1} = ∞). */
    public record Pool(String icon, String nameKey, int left, int max) {}

    private ResourceView() {}

    /** Qué pools de recursos tiene esta ficha AHORA, con cuántos usos le quedan.
     *  Vacío si {@code sheet} es null o no tiene ninguno. */
    public static List<Pool> poolsFor(JsonObject sheet) {
        List<Pool> pills = new ArrayList<>();
        if (sheet == null) return pills;

        // Pools are added in this order, which is the order the chips appear in.
        int barbarianLevel = CharacterRules.classLevelOf(sheet, "barbarian", "bárbaro");
        if (barbarianLevel > 0) {
            // Unlimited rage becomes -1 for both left and max, and usesLeft is not consulted.
            int max = CharacterRules.rageUsesFor(barbarianLevel);
            boolean inf = (max == Integer.MAX_VALUE);   // Integer.MAX_VALUE = usos ilimitados
            pills.add(new Pool("resource/rage", "gui.dndsheets.sheet.res_rage",
                    inf ? -1 : RestResource.usesLeft(sheet, "rageUsesSpent", max),
                    inf ? -1 : max));
        }
        int monkLevel = CharacterRules.classLevelOf(sheet, "monk", "monje");
        // Gated on ki points rather than level, so a monk level that grants no ki shows no pool.
        if (CharacterRules.kiPointsFor(monkLevel) > 0) {
            int max = CharacterRules.kiPointsFor(monkLevel);
            pills.add(new Pool("resource/ki", "gui.dndsheets.sheet.res_ki",
                    RestResource.usesLeft(sheet, "kiSpent", max), max));
        }
        int sorcererLevel = CharacterRules.classLevelOf(sheet, "sorcerer", "hechicero");
        if (CharacterRules.sorceryPointsFor(sorcererLevel) > 0) {
            int max = CharacterRules.sorceryPointsFor(sorcererLevel);
            pills.add(new Pool("resource/sorcery", "gui.dndsheets.sheet.res_sorcery",
                    RestResource.usesLeft(sheet, "sorceryPointsSpent", max), max));
        }
        // Wild Shape always has a fixed maximum of 2, whatever the druid level.
        if (CharacterRules.classLevelOf(sheet, "druid", "druida") > 0) {
            pills.add(new Pool("resource/wild_shape", "gui.dndsheets.sheet.res_wild_shape",
                    RestResource.usesLeft(sheet, "wildShapeUsesSpent", 2), 2));
        }
        if (CharacterRules.classLevelOf(sheet, "bard", "bardo") > 0) {
            int max = CharacterRules.bardicInspirationUsesFor(sheet);
            pills.add(new Pool("resource/inspiration", "gui.dndsheets.sheet.res_inspiration",
                    RestResource.usesLeft(sheet, "inspirationUsesSpent", max), max));
        }
        int fighterLevel = CharacterRules.classLevelOf(sheet, "fighter", "guerrero");
        if (fighterLevel > 0) {
            // Single-use features keep a boolean flag, so the chip shows 0 or 1 of 1.
            pills.add(new Pool("resource/second_wind", "gui.dndsheets.sheet.res_second_wind",
                    RestResource.isSpent(sheet, "secondWindUsed") ? 0 : 1, 1));
            // Action Surge appears only from fighter level 2.
            if (fighterLevel >= 2)
                pills.add(new Pool("action/surge", "gui.dndsheets.sheet.res_action_surge",
                        RestResource.isSpent(sheet, "actionSurgeUsed") ? 0 : 1, 1));
        }
        // Both Spanish spellings, with and without the accent, count as cleric; a single pool is
        // added even when both match.
        if (CharacterRules.classLevelOf(sheet, "cleric", "clérigo") > 0
                || CharacterRules.classLevelOf(sheet, "cleric", "clerigo") > 0)
            pills.add(new Pool("resource/turn_undead", "gui.dndsheets.sheet.res_channel_divinity",
                    RestResource.isSpent(sheet, "channelDivinityUsed") ? 0 : 1, 1));
        return pills;
    }
}
