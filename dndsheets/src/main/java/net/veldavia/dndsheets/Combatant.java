/*
 * Wraps an entity as a rules creature so that combat code can read its armor class, hit points and
 * conditions, and apply typed damage, whatever kind of entity it is. of decides which kind it is:
 * a player needs a server sheet, and any other living entity needs a stat block. Every view that
 * of builds has exactly one of block and sheet set, and each method branches on which one. Players
 * read and write their sheet and commit it, while block creatures change the entity's own health.
 * takeDamage applies the damage affinity, changes hit points and then refreshes the turn HUD.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The rules view of a creature: a mob that carries a registered stat block, a monster-model
 * entity, or a player with a character sheet. Each call to {@link #of} builds a fresh view; a
 * creature's hit points live on the entity (its vanilla health), a player's on the sheet.
 */
public final class Combatant {
    private final LivingEntity entity;
    @Nullable
    private final MonsterRegistry.MonsterStatBlock block;
    @Nullable
    private final JsonObject sheet;

    private Combatant(LivingEntity entity, @Nullable MonsterRegistry.MonsterStatBlock block, @Nullable JsonObject sheet) {
        this.entity = entity;
        this.block = block;
        this.sheet = sheet;
    }

    /** The creature's view, or null for anything outside the rules (a plain mob, an id no pack has, a player without a sheet). */
    @Nullable
    public static Combatant of(Entity entity) {
        if (entity instanceof Player player) {
            JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
            // A player's view never carries a stat block.
            return sheet == null ? null : new Combatant(player, null, sheet);
        }
        if (!(entity instanceof LivingEntity living)) return null;
        String id = MonsterRegistry.monsterIdOf(entity);
        // A registered monster id takes priority, and statBlockOf is tried only for a
        // MonsterModelEntity with no id; an id that MonsterRegistry.get does not know yields null
        // without any fallback.
        MonsterRegistry.MonsterStatBlock block = id != null ? MonsterRegistry.get(id)
                : entity instanceof MonsterModelEntity ? MonsterRegistry.statBlockOf(entity) : null;
        return block == null ? null : new Combatant(living, block, null);
    }

    /** The character sheet a player or an NPC stands for, or null. */
    @Nullable
    public static String characterIdOf(Entity entity) {
        if (entity instanceof Player) {
            JsonObject sheet = SheetLoader.getServerSheet(entity.m_20149_());
            // A player's character id comes from the sheet's characterId field.
            return sheet != null && sheet.has("characterId") ? sheet.get("characterId").getAsString() : null;
        }
        String id = entity.getPersistentData().m_128469_("dndsheets").m_128461_("characterId");
        // Other entities read the id from their persistent data under "dndsheets", and an empty id
        // means no character.
        return id.isEmpty() ? null : id;
    }

    /** The stat block of a creature; null for a player. */
    @Nullable
    public MonsterRegistry.MonsterStatBlock statBlock() {
        return block;
    }

    /** The character sheet of a player; null for a creature. */
    @Nullable
    public JsonObject sheet() {
        return sheet;
    }

    public int armorClass() {
        // A player falls back to a flat 10 here, without Dexterity, while a block creature uses
        // the stat block's ac; of always sets one of sheet or block.
        return sheet != null ? SheetOps.intField(sheet, "armorClass", 10) : block.ac();
    }

    public int maxHp() {
        // A creature's maximum comes from the entity and is rounded to the nearest int.
        return sheet != null ? SheetOps.maxHp(sheet) : Math.round(entity.m_21233_());
    }

    public int currentHp() {
        // A sheet's hitPoints is clamped to 0..maxHp, and a missing value means full health. A
        // creature's health is rounded up, so 0.5 left still counts as 1.
        return sheet != null ? Math.max(0, Math.min(maxHp(), SheetOps.intField(sheet, "hitPoints", maxHp())))
                : (int) Math.ceil(entity.m_21223_());
    }

    /** A timed condition of the encounter, or for a player one listed on the sheet ("label" or "label@note"). */
    public boolean hasCondition(Condition condition) {
        // Timed encounter effects are checked first for every creature; a creature has no sheet,
        // so it stops here.
        if (TurnManager.hasEffect(entity, condition.label())) return true;
        if (sheet == null || !sheet.has("conditions") || !sheet.get("conditions").isJsonArray()) return false;
        for (JsonElement e : sheet.getAsJsonArray("conditions")) {
            String entry = e.getAsString();
            int at = entry.indexOf('@');
            // An entry such as "Poisoned@until dawn" matches POISONED, because only the part
            // before "@" is compared and fromLabel ignores case and surrounding spaces.
            if (Condition.fromLabel(at < 0 ? entry : entry.substring(0, at)) == condition) return true;
        }
        return false;
    }

    /** Takes {@code amount} untyped damage; returns what was taken. */
    public int takeDamage(int amount) {
        // With no type, no affinity applies and the full amount is taken.
        return takeDamage(amount, null);
    }

    /**
     * Takes {@code amount} damage of {@code damageType}: none when immune, half (rounded down)
     * when resistant, double when vulnerable — a creature's affinities from its block, a player's
     * from the sheet's temporary ones. Returns what was taken; the turn HUD refreshes.
     */
    public int takeDamage(int amount, @Nullable String damageType) {
        String affinity = damageType == null ? null : affinity(DamageTypes.normalize(damageType));
        // For 9 cold damage: immune takes 0, resistant takes 4, vulnerable takes 18, and anything
        // else takes 9.
        int taken = "immune".equals(affinity) ? 0
                : "resistant".equals(affinity) ? amount / 2
                : "vulnerable".equals(affinity) ? amount * 2 : amount;
        // A result of zero or less changes nothing and skips the HUD refresh.
        if (taken <= 0) return 0;
        if (sheet != null) {
            // The sheet is written back only when the entity is a ServerPlayer.
            SheetOps.changeHp(sheet, taken);
            if (entity instanceof ServerPlayer player) SheetOps.commit(player, sheet);
        } else if (currentHp() - taken <= 0) {
            entity.m_6074_();
        } else {
            // Otherwise the health drops by exactly the amount taken, applied to the float value
            // rather than the rounded currentHp.
            entity.m_21153_(entity.m_21223_() - taken);
        }
        TurnManager.hudRefresh();
        return taken;
    }

    @Nullable
    private String affinity(String type) {
        // A creature uses only its stat block's affinities; temporary sheet affinities never reach
        // it.
        if (block != null) {
            for (var e : block.damageAffinities().entrySet()) {
                // Keys are normalized before comparing, so "Fire" in a stat block matches "fire",
                // and the first match wins.
                if (DamageTypes.normalize(e.getKey()).equals(type)) return e.getValue();
            }
            return null;
        }
        // A player reads affinities only from temporaryAffinities, the same object that
        // ConsumableManager lists.
        if (!sheet.has("temporaryAffinities") || !sheet.get("temporaryAffinities").isJsonObject()) return null;
        for (var e : sheet.getAsJsonObject("temporaryAffinities").entrySet()) {
            if (DamageTypes.normalize(e.getKey()).equals(type)) return e.getValue().getAsString();
        }
        return null;
    }
}
