package net.veldavia.dndsheets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.network.ConversationMessage;
import net.veldavia.dndsheets.network.CreatureMenuMessage;
import net.veldavia.dndsheets.network.MonsterSpawnMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * The actions the crosshair menu offers for a creature — stock attacks with their projected hit odds,
 * known spells, shove and grapple, and the non-attack turn actions — and the resolver behind every
 * pick, so the menu can never offer what the economy would refuse.
 *
 * <p>Availability is one list with one answer: {@link #build} computes what the actor could do, and
 * {@link #choose} re-derives it before doing anything, so a stale menu can at worst waste a click,
 * never spend an action.
 */
public final class CreatureActions {

    private CreatureActions() {}

    /** One offered action. {@code cost} is shown as a badge, {@code disabledReason} greys the line and the
     *  server re-checks it on click, {@code hitText} is the projected odds (empty when the action has no roll). */
    public record Entry(String id, Component label, String cost, @Nullable Component disabledReason, String hitText,
                        boolean confirm) {
    }

    // Maximum distance for a melee attack.
    private static final double MELEE_REACH = 4.0;
    // Maximum distance for a ranged attack.
    private static final double RANGED_REACH = 32.0;

    /** Everything {@code actor} can currently do to {@code target}. */
    public static List<Entry> build(ServerPlayer actor, Entity target) {
        List<Entry> out = new ArrayList<>();
        boolean combat = TurnManager.isActive();
        boolean turn = !combat || TurnManager.isCurrentActor(actor);
        boolean action = TurnManager.hasActionLeft(actor);
        boolean npc = isNpc(target);
        // One rule for every dndsheets-economy action below: only the acting player may, only with an action
        // left. Off combat there is neither round to be out of turn in nor action to have spent.
        Component budget = !turn ? reason("not_your_turn")
                : !action ? reason("no_action") : null;
        // Out of combat, a hostile act against a creature that is not an enemy asks for confirmation first.
        boolean foeCheck = !combat && !Disposition.isEnemy(target);
        JsonObject sheet = SheetLoader.getServerSheet(actor.m_20149_());
        boolean rules = Combatant.of(target) != null;

        // Talking is free, in or out of turn.
        if (npc && !combat) {
            // Talk is added either here or after the turn actions. The final place comes from
            // sortKey either way.
            out.add(new Entry("talk", label("talk"), "free", null, "", false));
        }
        if (sheet != null && rules) {
            addAttacks(out, actor, sheet, target, budget, foeCheck);
            addSpells(out, actor, sheet, target, budget, foeCheck);
        }
        if (combat) {
            // The budget reason wins over the missing ally. The ally is looked up again when Help
            // resolves, so it is whoever is nearest at that moment.
            Component helpReason = budget != null ? budget
                    : allyNear(actor, target) == null ? reason("no_ally") : null;
            out.add(new Entry("help", label("help"), "action", helpReason, "", false));
        }
        if (rules) {
            Component reach = budget != null ? budget
                    : !ShoveManager.inReach(actor, target) ? reason("out_of_reach") : null;
            out.add(new Entry("shove", label("shove"), "action", reach, "", foeCheck));
            // Grappling needs at least one empty hand, main hand or off hand.
            boolean freeHand = actor.m_21205_().m_41619_() || actor.m_21206_().m_41619_();
            out.add(new Entry("grapple", label("grapple"), "action",
                    reach != null ? reach : (freeHand ? null : reason("no_hand")), "", foeCheck));
        }
        if (combat) {
            for (String id : new String[] {"dodge", "dash", "disengage"}) {
                out.add(new Entry(id, label(id), "action", budget, "", false));
            }
        }
        // Off combat examining costs nothing; in combat it is the actor's action, on their turn.
        boolean examineActs = combat && turn;
        // In combat but off turn, examining is free and yields only the health line (see examine).
        out.add(new Entry("examine", label("examine"), examineActs ? "action" : "free",
                examineActs && !action ? reason("no_action") : null, "", false));
        if (npc && combat) {
            out.add(new Entry("talk", label("talk"), "free", null, "", false));
        }
        // Roleplay verbs are always free.
        for (RoleplayManager.Verb verb : RoleplayManager.Verb.values()) {
            String key = verb.name().toLowerCase(Locale.ROOT);
            out.add(new Entry("rp:" + key, Component.m_237115_("chat.dndsheets.rp.verb_name." + key),
                    "free", null, "", false));
        }
        if (!(target instanceof Player)) {
            addDisposition(out, actor, target, combat, budget);
        }
        if (DndsheetsMod.canActAsDm(actor) && !(target instanceof Player)) {
            addDm(out, target, combat);
        }
        // The much-used lines float up and the rare ones sink to the foot. Equal keys keep the order above —
        // attacks stay in slot order, spells in sheet order. Talking leads for an NPC outside combat.
        boolean npcOutOfCombat = npc && !combat;
        out.sort(Comparator.comparingInt((Entry e) -> sortKey(e.id(), npcOutOfCombat)));
        return out;
    }

    /** Where a line sorts: talk first for an NPC out of combat, then attacks, spells, the turn actions,
     *  roleplay and talk, disposition and companion orders, and DM lines at the bottom. */
    static int sortKey(String id, boolean npcOutOfCombat) {
        // The exact id "talk" is the menu line. It leads only for an NPC out of combat. The
        // "talk." conversation ids fall to the check below.
        if (id.equals("talk")) return npcOutOfCombat ? 0 : 4;
        if (id.startsWith("attack:")) return 1;
        if (id.startsWith("spell:")) return 2;
        if (id.startsWith("rp:") || id.startsWith("talk")) return 4;
        if (id.startsWith("dispo.") || id.startsWith("pet.")) return 5;
        if (id.startsWith("dm.")) return 6;
        return 3; // the turn actions, and anything unknown
    }

    /** Which creatures' armor classes each player has established, per player (kept in memory only). */
    private static final Map<UUID, Set<Integer>> seenAc = new HashMap<>();

    /** One line per weapon in the hotbar, or the empty hand when no weapon is carried there. */
    private static void addAttacks(List<Entry> out, ServerPlayer actor, JsonObject sheet,
            Entity target, @Nullable Component budget, boolean confirm) {
        int level = SheetLoader.characterLevelOf(sheet, actor);
        int held = actor.m_150109_().f_35977_;
        List<Integer> slots = new ArrayList<>();
        // Because the sort is stable, the selected slot's attack also lists first among the
        // attacks.
        slots.add(held); // the selected slot comes first
        for (int s = 0; s < 9; s++) {
            if (s != held) slots.add(s);
        }
        boolean armed = false;
        for (int slot : slots) {
            ItemStack stack = actor.m_150109_().m_8020_(slot);
            // Empty slots and items that do not resolve to a weapon add no line.
            if (stack.m_41619_()) continue;
            CombatManager.IdentifiedWeapon identified = CombatManager.identifyWeapon(actor, stack);
            CombatManager.ResolvedWeapon weapon = identified == null ? null
                    : CombatManager.resolveWeapon(actor, sheet, identified, level);
            if (weapon == null) continue;
            armed = true;
            boolean ranged = CombatManager.isRanged(stack);
            Component reach = budget;
            // Only the first reason is shown, checked in this order: turn budget, then distance,
            // then ammunition.
            if (reach == null && actor.m_20270_(target) > (ranged ? RANGED_REACH : MELEE_REACH)) {
                reach = reason("out_of_reach");
            }
            if (reach == null && ranged && !actor.m_150110_().f_35937_ && actor.m_6298_(stack).m_41619_()) {
                reach = reason("no_ammo");
            }
            CombatManager.AttackPlan plan = CombatManager.planWeaponAttack(sheet, weapon, acFor(actor, target));
            out.add(new Entry("attack:" + slot,
                    Component.m_237110_("gui.dndsheets.creature.attack", stack.m_41786_()),
                    "action", reach, attackEntry(plan, seen(actor, target)), confirm));
        }
        // The bare-hand line appears only when no hotbar slot resolved to a weapon and the main
        // hand is empty. It reuses the held slot's id, so the resolver is handed that slot.
        if (!armed && actor.m_21205_().m_41619_()) {
            CombatManager.IdentifiedWeapon identified = CombatManager.identifyWeapon(actor, ItemStack.f_41583_);
            CombatManager.ResolvedWeapon weapon = identified == null ? null
                    : CombatManager.resolveWeapon(actor, sheet, identified, level);
            if (weapon != null) {
                Component reach = budget;
                if (reach == null && actor.m_20270_(target) > MELEE_REACH) reach = reason("out_of_reach");
                CombatManager.AttackPlan plan = CombatManager.planWeaponAttack(sheet, weapon, acFor(actor, target));
                out.add(new Entry("attack:" + held, Component.m_237115_("gui.dndsheets.creature.attack_unarmed"),
                        "action", reach, attackEntry(plan, seen(actor, target)), confirm));
            }
        }
    }

    /** "+5 · 55 %", with "~" before the percentage while the armor class is only estimated. */
    static String attackEntry(CombatManager.AttackPlan plan, boolean seen) {
        // The projection always assumes a plain roll, never advantage or disadvantage. A 0.555
        // chance shows as 56 %.
        int percent = (int) Math.round(AttackRules.hitChance(plan.bonus(), plan.ac(),
                DiceManager.Advantage.NORMAL) * 100);
        // A bonus of 0 shows as "+0" and a bonus of -1 as "-1".
        return (plan.bonus() >= 0 ? "+" : "") + plan.bonus() + " · " + (seen ? "" : "~") + percent + " %";
    }

    private static boolean seen(Player actor, Entity target) {
        return seenAc.getOrDefault(actor.m_20148_(), Set.of()).contains(target.m_19879_());
    }

    /** Records that {@code actor} now knows the armor class of {@code target}. */
    static void markAcSeen(Player actor, Entity target) {
        seenAc.computeIfAbsent(actor.m_20148_(), k -> new HashSet<>()).add(target.m_19879_());
    }

    /** Real AC where it is known — always for a player target, for a creature once this player has studied
     *  it — and a CR-derived estimate until then. */
    private static int acFor(Player actor, Entity target) {
        Combatant foe = Combatant.of(target);
        if (foe != null && (seen(actor, target) || target instanceof Player)) return foe.armorClass();
        // The estimated AC halves the CR with integer division: CR 0 gives 10, CR 5 gives 12 and
        // CR 9 gives 14. A target with no Combatant always gets the estimate.
        return 10 + crOf(target) / 2;
    }

    /** CR estimated from the stat block's proficiency bonus: the lowest CR with that bonus, 0 up to +2. */
    static int crOf(Entity target) {
        MonsterRegistry.MonsterStatBlock stats = MonsterRegistry.statBlockOf(target);
        if (stats == null) return 0;
        int pb = stats.proficiencyBonus();
        // The estimate works from the proficiency bonus: +3 gives CR 5, +4 gives 9, +5 gives 13
        // and +6 gives 17. A bonus of +2 or less, or no stat block at all, gives 0.
        return pb <= 2 ? 0 : (pb - 3) * 4 + 5;
    }

    /** Single-target spells from the sheet that can affect this target. */
    private static void addSpells(List<Entry> out, ServerPlayer actor, JsonObject sheet,
            Entity target, @Nullable Component budget, boolean confirm) {
        if (!sheet.has("spells") || !sheet.get("spells").isJsonArray()) return;
        int bonus = CombatManager.attackBonus(sheet, "none");
        for (JsonElement element : sheet.getAsJsonArray("spells")) {
            if (!element.isJsonObject() || !element.getAsJsonObject().has("id")) continue;
            String id = element.getAsJsonObject().get("id").getAsString();
            SpellRegistry.Spell spell = SpellRegistry.get(id);
            if (spell == null || spell.isZone() || spell.isSelfTargeted() || spell.isSummon()
                    || SpellCastManager.isAoe(spell)) continue;
            if (!spell.affects(MonsterRegistry.typeOf(target))) continue;
            String cost = costOf(spell);
            // Only action-cost spells are held to the turn budget. Bonus and reaction casts are
            // not greyed by it.
            Component reason = cost.equals("action") ? budget : null;
            // Level 0 spells skip both the preparation check and the slot check.
            if (reason == null && spell.level() > 0 && !SpellRegistry.preparationAllows(sheet, id)) {
                reason = reason("not_prepared");
            }
            if (reason == null && spell.level() > 0 && !SpellSlots.hasSlotFor(sheet, spell.level())) {
                reason = reason("no_slot");
            }
            if (reason == null && actor.m_20270_(target) > SpellCastManager.rangeOf(spell)) {
                reason = reason("out_of_reach");
            }
            // A casting ability missing from the sheet-key map falls back to intelligence.
            int ability = CombatManager.abilityModifier(sheet, SpellCastManager.ABILITY_SHEET_KEY
                    .getOrDefault(spell.castingAbility(), "intelligence"));
            String stat = switch (spell.mode()) {
                case "attack" -> attackEntry(new CombatManager.AttackPlan(bonus + ability,
                        acFor(actor, target), spell.dice()), seen(actor, target));
                // For example, with bonus +2 and ability +3 the save DC is 8 + 2 + 3 = 13.
                case "save" -> Component.m_237110_("gui.dndsheets.creature.save_dc", 8 + bonus + ability).getString();
                default -> "";
            };
            // Only harmful spells (attack rolls or saves) ask for confirmation.
            boolean confirmSpell = confirm && (spell.mode().equals("attack") || spell.mode().equals("save"));
            MutableComponent spellLabel = Component.m_237110_("gui.dndsheets.creature.spell",
                    ContentNames.of(spell.name()));
            out.add(new Entry("spell:" + id, spellLabel, cost, reason, stat, confirmSpell));
        }
    }

    /** Cast time drives the badge. */
    private static String costOf(SpellRegistry.Spell spell) {
        // A missing casting time counts as an action. Matching is by substring, so "1 bonus
        // action" gives "bonus", and any other text, minutes included, gives "action".
        String t = spell.info().castingTime() == null ? "" : spell.info().castingTime().toLowerCase(Locale.ROOT);
        if (t.contains("bonus")) return "bonus";
        if (t.contains("reaction")) return "reaction";
        return "action";
    }

    private static boolean isNpc(Entity target) {
        // A player is never an NPC. Any other entity counts as one only when it carries a
        // character id.
        return !(target instanceof Player) && Combatant.characterIdOf(target) != null;
    }

    /** The nearest other player within 2 blocks of the target in the same level (Help's adjacency), else null. */
    @Nullable
    private static ServerPlayer allyNear(ServerPlayer actor, Entity target) {
        ServerPlayer best = null;
        for (ServerPlayer other : actor.f_8924_.m_6846_().m_11314_()) {
            // Players in another level are skipped, and so is the actor.
            if (other == actor || other.m_9236_() != target.m_9236_()) continue;
            // Adjacency is measured from the ally to the target, not from the actor.
            if (other.m_20270_(target) > 2.0) continue;
            if (best == null || other.m_20270_(target) < best.m_20270_(target)) best = other;
        }
        return best;
    }

    /** Disposition lines: enemies can be calmed, peaceful creatures tamed, companions given orders or
     *  released, and in combat the actor's companions set on an enemy. */
    private static void addDisposition(List<Entry> out, ServerPlayer actor, Entity target,
            boolean combat, @Nullable Component budget) {
        MonsterRegistry.MonsterStatBlock stats = MonsterRegistry.statBlockOf(target);
        Disposition.Kind kind = Disposition.of(target);
        String cost = combat ? "action" : "free";
        Component actionReason = combat ? budget : null; // off combat a calm word costs nothing
        if (stats != null && Disposition.isEnemy(target)) {
            boolean beast = stats.type() == CreatureType.BEAST;
            for (String how : beast ? new String[] {"animal", "persuade", "intimidate"}
                    : new String[] {"persuade", "intimidate"}) {
                out.add(new Entry("dispo.calm:" + how, dispoLabel("calm_" + how), cost, actionReason,
                        "DC " + Disposition.dispositionDc(false, crOf(target)), false));
            }
        }
        if (stats != null && kind == Disposition.Kind.PEACEFUL) {
            boolean beast = stats.type() == CreatureType.BEAST;
            Component untameable = cannotTame(stats) ? reason("cannot_tame") : null;
            for (String how : beast ? new String[] {"animal", "persuade"} : new String[] {"persuade"}) {
                out.add(new Entry("dispo.tame:" + how, dispoLabel("tame_" + how), cost,
                        actionReason != null ? actionReason : untameable,
                        "DC " + Disposition.dispositionDc(true, crOf(target)), false));
            }
        }
        boolean mine = actor.m_20149_().equals(SummonManager.ownerOf(target));
        // Companion orders are free even in combat, and only the owner or a DM gets them.
        if (kind == Disposition.Kind.COMPANION && (mine || DndsheetsMod.canActAsDm(actor))) {
            for (String order : new String[] {"follow", "stay", "release"}) {
                out.add(new Entry("pet." + order, petLabel(order), "free", null, "", false));
            }
        }
        // Point-and-order: one pick sets all of the actor's companions on this target.
        if (combat && Disposition.isEnemy(target) && actor.m_9236_() instanceof ServerLevel
                && !Disposition.companionsOf((ServerLevel) actor.m_9236_(), actor.m_20149_()).isEmpty()) {
            out.add(new Entry("pet.attack", petLabel("attack"), "free", null, "", false));
        }
    }

    /** Undead and constructs can never be tamed, nor non-beasts with an Intelligence below 3. */
    static boolean cannotTame(MonsterRegistry.MonsterStatBlock stats) {
        return stats.type() == CreatureType.UNDEAD || stats.type() == CreatureType.CONSTRUCT
                || (stats.type() != CreatureType.BEAST
                        && stats.abilities().getOrDefault("int", 10) < 3);
    }

    private static Component dispoLabel(String key) {
        return Component.m_237115_("gui.dndsheets.creature.dispo." + key);
    }

    private static Component petLabel(String key) {
        return Component.m_237115_("gui.dndsheets.creature.pet." + key);
    }

    /** DM lines: control mode, orders, the creature's own actions, for an NPC its attitude and script,
     *  and setting its disposition. */
    private static void addDm(List<Entry> out, Entity target, boolean combat) {
        MonsterRegistry.MonsterStatBlock stats = MonsterRegistry.statBlockOf(target);
        if (stats != null) {
            String current = MonsterActionManager.getControl(target);
            boolean foe = Disposition.isEnemy(target);
            // Guard mode is only offered outside combat.
            for (String mode : combat ? new String[] {"auto", "manual"} : new String[] {"auto", "manual", "guard"}) {
                // The current control mode is left out, so every line offered is a change.
                if (!mode.equals(current)) {
                    out.add(new Entry("dm.control." + mode, dmLabel("control_" + mode), "free", null, "", false));
                }
            }
            // Orders are only offered for creatures that are not enemies.
            if (combat && !foe) {
                out.add(new Entry("dm.order.wait", dmLabel("wait"), "free", null, "", false));
                out.add(new Entry("dm.order.flee", dmLabel("flee"), "free", null, "", false));
            }
            if (!foe) out.add(new Entry("dm.target", dmLabel("target"), "free", null, "", false));
            List<String> names = new ArrayList<>();
            stats.attacks().forEach(a -> names.add(a.name()));
            MonsterRegistry.customAttacksOf(target).forEach(a -> names.add(a.name()));
            stats.spells().forEach(s -> names.add(s.name()));
            // The index sent back is the position in this combined list: stat-block attacks, then
            // custom attacks, then spells. Changing the order of the three loops above changes
            // which action an index names.
            for (int i = 0; i < names.size(); i++) {
                out.add(new Entry("dm.act:" + i, Component.m_237110_("gui.dndsheets.creature.dm.act",
                        ContentNames.of(names.get(i))), "free", null, "", false));
            }
        }
        if (isNpc(target)) {
            ConversationManager.Attitude current = ConversationManager.attitudeOf(target);
            for (ConversationManager.Attitude a : ConversationManager.Attitude.values()) {
                if (a != current) {
                    out.add(new Entry("dm.attitude:" + a.key, Component.m_237110_("gui.dndsheets.creature.dm.attitude",
                            Component.m_237115_("gui.dndsheets.attitude." + a.key)), "free", null, "", false));
                }
            }
            out.add(new Entry("dm.script", dmLabel("script"), "free", null, "", false));
            out.add(new Entry("dm.speakas", dmLabel("speakas"), "free", null, "", false));
        }
        Disposition.Kind kind = Disposition.of(target);
        for (Disposition.Kind to : Disposition.Kind.values()) {
            if (to != kind) {
                String key = to.name().toLowerCase(Locale.ROOT);
                out.add(new Entry("dispo.set:" + key, dispoLabel("set_" + key), "free", null, "", false));
            }
        }
    }

    /** Whether a DM order may reach a creature of the given camp: enemies take no movement orders and
     *  no forced target. */
    static boolean orderAllowed(String id, boolean targetIsEnemy) {
        if (!targetIsEnemy) return true;
        return !id.startsWith("dm.order.") && !id.equals("dm.target");
    }

    private static Component dmLabel(String key) {
        return Component.m_237115_("gui.dndsheets.creature.dm." + key);
    }

    /** Who a DM line applies to: the creature itself, or — with {@code group} — also every living
     *  creature of the same monster id within 16 blocks, so a pack can be ordered with one pick. */
    static List<Entity> dmTargets(Entity target, String mode) {
        List<Entity> out = new ArrayList<>();
        out.add(target);
        // Without a "group" mode, including a null mode, only the clicked creature is affected.
        if (mode == null || !mode.startsWith("group")) return out;
        String id = MonsterRegistry.monsterIdOf(target);
        if (id == null) return out;
        // The area is the bounding box grown by 16 on every side, so it is a cube rather than a
        // sphere. The clicked creature is excluded from the query, so it is not listed twice. Dead
        // creatures are skipped.
        for (Entity e : target.m_9236_().m_6249_(target, target.m_20191_().m_82400_(16.0),
                e -> e.m_6084_() && id.equals(MonsterRegistry.monsterIdOf(e)))) {
            out.add(e);
        }
        return out;
    }

    private static Component label(String id) {
        return Component.m_237115_("gui.dndsheets.creature.action." + id);
    }

    private static Component reason(String id) {
        return Component.m_237115_("chat.dndsheets.creature.reason." + id);
    }

    // ---- the resolver: every pick re-checks availability before spending anything ----------------

    public static void openMenu(ServerPlayer actor, Entity target) {
        Component title = target.m_5446_();
        if (isNpc(target) && DndsheetsMod.canActAsDm(actor)) {
            // The DM sees the NPC's attitude next to its name.
            title = title.m_6881_().m_7220_(Component.m_237113_(" · ")).m_7220_(
                    Component.m_237115_("gui.dndsheets.attitude." + ConversationManager.attitudeOf(target).key)
                            .m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> actor),
                new CreatureMenuMessage(target.m_19879_(), title, build(actor, target)));
    }

    /** Runs the chosen line. The entry is re-found in a freshly built list, so an action that went
     *  off the menu since it was opened resolves to a refusal. */
    public static void choose(ServerPlayer actor, int entityId, String id, String arg) {
        // DM lines, setting a disposition and saving an NPC script are for the DM only.
        boolean stageCue = id.startsWith("dm.") || id.startsWith("dispo.set") || id.equals("talk.save");
        if (stageCue && !DndsheetsMod.canActAsDm(actor)) {
            reject(actor);
            return;
        }
        // Spawning needs no target entity, so it is handled before the entity lookup. The arg is
        // the monster id, and it must exist in the registry.
        if (id.equals("dm.spawn_ally")) {
            if (MonsterRegistry.get(arg) == null) {
                reject(actor);
                return;
            }
            spawnAlly(actor, arg);
            return;
        }
        Entity target = actor.m_9236_().m_6815_(entityId);
        if (target == null || !target.m_6084_()) {
            reject(actor);
            return;
        }
        // Talk lines are only valid within an open conversation (saving a script excepted).
        if (id.startsWith("talk.")) {
            if (!id.equals("talk.save") && !inConversation(actor, target)) {
                reject(actor);
                return;
            }
            talk(actor, target, id, arg);
            return;
        }
        // Re-deriving the line from a fresh list is what keeps a stale menu harmless. An id that
        // the current state would not offer, or would grey out, is refused before anything is
        // spent or rolled.
        Entry entry = build(actor, target).stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
        if (entry == null || entry.disabledReason() != null) {
            reject(actor);
            return;
        }
        // A confirmed hostile act starts combat if none is running.
        if (entry.confirm()) CombatManager.autoStartCombatIfNeeded(target, actor);
        if (id.startsWith("attack:")) {
            // The offsets 7, 6 and 3 in this chain are the lengths of "attack:", "spell:" and
            // "rp:". Renaming a prefix means changing its offset too.
            attack(actor, target, id.substring(7));
        } else if (id.startsWith("spell:")) {
            spell(actor, target, id.substring(6));
        } else if (id.startsWith("dm.")) {
            dm(actor, target, id, arg);
        } else if (id.startsWith("dispo.")) {
            disposition(actor, target, id, arg);
        } else if (id.startsWith("pet.")) {
            pet(actor, target, id);
        } else if (id.startsWith("rp:")) {
            roleplay(actor, target, id.substring(3), arg);
        } else {
            turnAction(actor, target, id);
        }
    }

    static void reject(ServerPlayer actor) {
        actor.m_213846_(Component.m_237115_("chat.dndsheets.creature.unavailable")
                .m_130940_(net.minecraft.ChatFormatting.RED));
    }

    private static void attack(ServerPlayer actor, Entity target, String slot) {
        int s;
        try {
            s = Integer.parseInt(slot);
        } catch (NumberFormatException e) {
            return;
        }
        // Attacking reveals the armor class. It is marked before resolving, so every later line
        // against this creature shows exact odds.
        markAcSeen(actor, target);
        CombatManager.resolveWeaponAttack(actor, target, s);
    }

    private static void spell(ServerPlayer actor, Entity target, String id) {
        // Cast at the chosen creature through the regular cast pipeline.
        SpellCastManager.handleCastRequest(actor, id, 0, target);
    }

    private static void turnAction(ServerPlayer actor, Entity target, String id) {
        switch (id) {
            case "help" -> {
                ServerPlayer ally = allyNear(actor, target);
                if (ally != null) HelpActionManager.help(actor, ally);
            }
            case "shove" -> ShoveManager.contest(actor, target, false);
            case "grapple" -> ShoveManager.contest(actor, target, true);
            case "dodge" -> TurnActionManager.use(actor, TurnActionManager.TurnAction.DODGE);
            case "dash" -> TurnActionManager.use(actor, TurnActionManager.TurnAction.DASH);
            case "disengage" -> TurnActionManager.use(actor, TurnActionManager.TurnAction.DISENGAGE);
            case "examine" -> examine(actor, target);
            case "talk" -> ConversationManager.open(actor, target);
            default -> reject(actor);
        }
    }

    /** Studying a creature: always its health line, plus — on a successful knowledge check against
     *  10 + CR — its type and armor class, remembered from then on, and its damage affinities. */
    private static void examine(ServerPlayer actor, Entity target) {
        // Only on the actor's own turn in combat does studying cost the action.
        boolean studied = TurnManager.isActive() && TurnManager.isCurrentActor(actor);
        if (studied && !TurnManager.tryAct(actor)) {
            TurnManager.notifyCantAct(actor);
            return;
        }
        String targetName = TurnManager.nameOf(target);
        actor.m_213846_(Component.m_237110_("chat.dndsheets.creature.examine.health", ContentNames.of(targetName),
                Component.m_237115_("gui.dndsheets.creature.health." + healthBand(target)))
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        MonsterRegistry.MonsterStatBlock stats = MonsterRegistry.statBlockOf(target);
        if (stats == null) return;
        // In combat on someone else's turn, only the health line is given.
        if (!studied && TurnManager.isActive()) return; // no reading on other people's turns
        JsonObject sheet = SheetLoader.getServerSheet(actor.m_20149_());
        DiceManager.RollOutcome roll = TurnActionManager.skillRoll(sheet,
                knowledgeSkillFor(stats.type()));
        // A roll that produced no result ends the study silently, after the health line.
        if (roll.result() == null) return;
        // With CR 5 the study DC is 15. With no stat block CR is 0, but that case has already
        // returned above.
        int dc = 10 + crOf(target);
        if (roll.result().getValue() < dc) {
            actor.m_213846_(Component.m_237110_("chat.dndsheets.creature.examine.fail", roll.formatted(), dc)
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
            return;
        }
        markAcSeen(actor, target);
        actor.m_213846_(Component.m_237110_("chat.dndsheets.creature.examine.lore", ContentNames.of(targetName),
                stats.type().label(), stats.ac(), roll.formatted(), dc).m_130940_(net.minecraft.ChatFormatting.AQUA));
        for (String band : new String[] {"resistant", "immune", "vulnerable"}) {
            List<String> types = new ArrayList<>();
            stats.damageAffinities().forEach((type, b) -> {
                if (band.equals(b)) types.add(type);
            });
            if (!types.isEmpty()) {
                actor.m_213846_(Component.m_237110_("chat.dndsheets.creature.examine." + band, String.join(", ", types))
                        .m_130940_(net.minecraft.ChatFormatting.AQUA));
            }
        }
    }

    /** Maps the fraction of hit points left to a health band key. */
    static String healthBand(double fraction) {
        // For example, 0.6 gives "wounded", exactly 0.25 gives "badly_wounded", and anything at or
        // above full gives "unhurt".
        if (fraction >= 1.0) return "unhurt";
        if (fraction >= 0.75) return "scratched";
        if (fraction >= 0.5) return "wounded";
        if (fraction >= 0.25) return "badly_wounded";
        return "near_death";
    }

    private static String healthBand(Entity target) {
        Combatant c = Combatant.of(target);
        // Sheet hit points win over the entity's own health. The positive-maximum checks avoid
        // dividing by zero, and the double cast keeps 7 / 10 from truncating to 0.
        if (c != null && c.maxHp() > 0) {
            return healthBand((double) c.currentHp() / c.maxHp());
        }
        // A target that is not living always reads as "unhurt".
        return target instanceof net.minecraft.world.entity.LivingEntity living && living.m_21233_() > 0f
                ? healthBand(living.m_21223_() / living.m_21233_()) : "unhurt";
    }

    /** The skill index of the knowledge check used to study a creature of the given type. */
    static int knowledgeSkillFor(CreatureType type) {
        // These are skill indices handed to TurnActionManager.skillRoll. Any type not listed uses
        // 5.
        return switch (type) {
            case BEAST, PLANT, OOZE -> 7;
            case FIEND, UNDEAD, CELESTIAL -> 8;
            case ABERRATION, CONSTRUCT, ELEMENTAL, MONSTROSITY -> 4;
            default -> 5;
        };
    }

    private static void roleplay(ServerPlayer actor, Entity target, String verb, String text) {
        try {
            RoleplayManager.narrate(actor, target, RoleplayManager.Verb.valueOf(verb.toUpperCase(Locale.ROOT)), text);
        } catch (IllegalArgumentException e) {
            reject(actor);
        }
    }

    /** A DM order, applied to the creature and — on "group" — to its same-kind neighbours within 16
     *  blocks. Control, order, target and attitude changes are acknowledged in chat. */
    private static void dm(ServerPlayer actor, Entity target, String id, String arg) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) return;
        // The clicked creature is checked on its own first, so an order on an enemy is refused
        // outright rather than acknowledged with a count of zero.
        if (!orderAllowed(id, Disposition.isEnemy(target))) {
            reject(actor);
            return;
        }
        // The arg doubles as the grouping mode. Anything starting with "group", including
        // "group|<uuid>" for a forced target, widens the order to the pack.
        List<Entity> targets = dmTargets(target, arg);
        // A group pick can sweep in neighbours that are enemies. Dropping them here means a
        // movement order or forced target never reaches an enemy, even when the clicked creature
        // is not one.
        targets.removeIf(t -> !orderAllowed(id, Disposition.isEnemy(t)));
        if (id.startsWith("dm.control.")) {
            String mode = id.substring("dm.control.".length());
            targets.forEach(t -> MonsterActionManager.setControl(t, mode));
        } else if (id.equals("dm.order.wait")) {
            targets.forEach(t -> MonsterActionManager.setControl(t, "wait"));
        } else if (id.equals("dm.order.flee")) {
            targets.forEach(t -> MonsterActionManager.setControl(t, "flee"));
        } else if (id.equals("dm.target")) {
            // For a forced target the arg is either "group|<uuid>" or a bare uuid. The prefix is
            // stripped before parsing.
            String uuid = arg.startsWith("group|") ? arg.substring(6) : arg;
            // The parse runs before any forEach, so a malformed id leaves every creature
            // unchanged.
            try {
                UUID player = UUID.fromString(uuid);
                targets.forEach(t -> TurnManager.setForcedTarget(t, player));
            } catch (IllegalArgumentException e) {
                reject(actor);
                return;
            }
        } else if (id.startsWith("dm.attitude:")) {
            // The attitude is set on the clicked creature only, never on the group.
            ConversationManager.setAttitude(target, ConversationManager.Attitude.parse(
                    id.substring("dm.attitude:".length())));
        } else if (id.equals("dm.script")) {
            DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> actor), new ConversationMessage(
                    target.m_19879_(), target.m_5446_(), "", java.util.List.of(), java.util.List.of(), false, true,
                    ConversationManager.scriptJsonFor(target)));
            return;
        } else if (id.equals("dm.speakas")) {
            RoleplayManager.speakAs(actor, target);
            return;
        } else if (id.startsWith("dm.act:")) {
            int index;
            try {
                index = Integer.parseInt(id.substring("dm.act:".length()));
            } catch (NumberFormatException e) {
                return;
            }
            // A creature's own action aims at its forced target if it has one, otherwise an empty
            // id is passed.
            Entity focus = TurnManager.forcedTargetOf(level, target);
            MonsterActionManager.resolveAction(actor, target.m_19879_(), index,
                    focus != null ? focus.m_20149_() : "");
            return;
        } else {
            reject(actor);
            return;
        }
        actor.m_213846_(Component.m_237110_("chat.dndsheets.dm.order_done", targets.size())
                .m_130940_(net.minecraft.ChatFormatting.GREEN));
    }

    private static void disposition(ServerPlayer actor, Entity target, String id, String arg) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) return;
        if (id.startsWith("dispo.set:")) {
            Disposition.Kind kind;
            try {
                kind = Disposition.Kind.valueOf(id.substring("dispo.set:".length()).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                reject(actor);
                return;
            }
            // Only a switch to COMPANION takes the arg as the owner. Every other kind is set with
            // no owner.
            Disposition.set(level, target, kind, kind == Disposition.Kind.COMPANION ? arg : null, actor);
            return;
        }
        boolean tame = id.startsWith("dispo.tame:");
        String how = id.substring(id.indexOf(':') + 1);
        // The action is spent only while turns are running. Outside combat, calming and taming
        // cost nothing.
        if (TurnManager.isActive() && !TurnManager.tryAct(actor)) {
            TurnManager.notifyCantAct(actor);
            return;
        }
        JsonObject sheet = SheetLoader.getServerSheet(actor.m_20149_());
        // The skill index is picked by approach. Any approach other than "animal" or "intimidate"
        // uses 17.
        int skill = switch (how) { case "animal" -> 9; case "intimidate" -> 15; default -> 17; };
        DiceManager.RollOutcome roll = TurnActionManager.skillRoll(sheet, skill);
        if (roll.result() == null) return;
        int dc = Disposition.dispositionDc(tame, crOf(target));
        int total = roll.result().getValue();
        Disposition.Kind before = Disposition.of(target);
        // The margin dc - total is positive on a failure.
        Disposition.Kind after = Disposition.next(before, total >= dc, dc - total, tame);
        // The roll is broadcast even when the creature's disposition does not change.
        ChatFeedback.broadcast(actor, Component.m_237110_("chat.dndsheets.disposition.roll",
                ContentNames.of(TurnManager.nameOf(actor)), dispoLabel((tame ? "tame_" : "calm_") + how),
                ContentNames.of(TurnManager.nameOf(target)), roll.formatted(), dc,
                Component.m_237115_(total >= dc ? "chat.dndsheets.disposition.success"
                        : "chat.dndsheets.disposition.failure"))
                .m_130940_(total >= dc ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.GRAY));
        if (after == before) return;
        Disposition.set(level, target, after,
                after == Disposition.Kind.COMPANION ? actor.m_20149_() : null, actor);
        // A creature turned hostile starts turns within 30 blocks around itself, but only when no
        // round is running and automatic turns are on.
        if (after == Disposition.Kind.HOSTILE && !TurnManager.isActive()
                && Config.auto(Config.Rule.TURNS)) {
            TurnManager.startAt(level, target.m_20182_(), 30.0, target);
        }
    }

    private static void pet(ServerPlayer actor, Entity target, String id) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) return;
        switch (id) {
            case "pet.follow", "pet.stay" -> {
                // The compound is put back after writing, so the order sticks even when no
                // "dndsheets" compound existed and the read returned a new, detached one.
                CompoundTag tag = target.getPersistentData().m_128469_("dndsheets");
                tag.m_128359_("companionOrder", id.substring(4));
                target.getPersistentData().m_128365_("dndsheets", tag);
                actor.m_5661_(petLabel(id.substring(4)), true); // acknowledged on the action bar
            }
            // Releasing a companion leaves it peaceful and without an owner.
            case "pet.release" -> Disposition.set(level, target, Disposition.Kind.PEACEFUL, null, actor);
            case "pet.attack" -> {
                List<Entity> companions = Disposition.companionsOf(level, actor.m_20149_());
                // Every companion of the actor in this level is set on the target, not only those
                // nearby.
                companions.forEach(c -> TurnManager.setForcedTarget(c, target.m_20148_()));
                actor.m_213846_(Component.m_237110_("chat.dndsheets.dm.order_done", companions.size())
                        .m_130940_(net.minecraft.ChatFormatting.GREEN));
            }
            default -> reject(actor);
        }
    }

    /** Spawns a creature from a monster id and marks it ALLY. */
    private static void spawnAlly(ServerPlayer actor, String monsterId) {
        Entity spawned = MonsterSpawnMessage.spawnForDm(actor, monsterId);
        // The spawn can yield null, in which case no disposition is set.
        if (spawned != null) {
            Disposition.set(actor.m_284548_(), spawned, Disposition.Kind.ALLY, null, actor);
        }
    }

    private static void talk(ServerPlayer actor, Entity npc, String id, String arg) {
        switch (id) {
            case "talk.topic" -> ConversationManager.topic(actor, npc, arg);
            case "talk.persuade" -> ConversationManager.social(actor, npc, "persuade");
            case "talk.deceive" -> ConversationManager.social(actor, npc, "deceive");
            case "talk.intimidate" -> ConversationManager.social(actor, npc, "intimidate");
            case "talk.bye" -> ConversationManager.bye(actor, npc);
            case "talk.save" -> {
                // Saving a script requires both an NPC target and a script that parsed and saved.
                if (!isNpc(npc) || !ConversationManager.saveFromJson(npc, arg)) {
                    reject(actor);
                    return;
                }
                actor.m_213846_(Component.m_237110_("chat.dndsheets.npc_script.saved",
                        ContentNames.of(TurnManager.nameOf(npc))).m_130940_(net.minecraft.ChatFormatting.GREEN));
            }
            default -> reject(actor);
        }
    }

    /** Whether the actor takes part in an open conversation with this NPC. */
    private static boolean inConversation(ServerPlayer actor, Entity npc) {
        return ConversationManager.isParticipant(actor, npc);
    }
}
