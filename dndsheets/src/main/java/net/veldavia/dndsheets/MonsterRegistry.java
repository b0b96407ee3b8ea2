/*
 * Keeps the monster stat blocks from a JSON pack in the mod's resources in an insertion-ordered
 * map that is built on first use. It works out which block an entity stands for from the single id
 * stored in the entity's persistent data. Spawning looks up the block, builds its base entity
 * type, and sets the entity's look and HP before adding it to the level. A summon card is an item
 * whose tag holds an ordered list of up to nine ids plus the index of the active one. Every card
 * change reads that list, edits it and rewrites both values together.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.compat.PehkuiCompat;
import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.veldavia.dndsheets.network.MonsterBindMessage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The loaded monster stat blocks, by id. The default pack ships in the mod's resources; hostile
 * vanilla mobs nobody declared get a block made from their vanilla numbers. A mob carries only
 * the id of its block, in the {@code dndsheets} tag of its persistent data. A DM who uses the DM
 * tool on a creature is offered the loaded ids to bind one to it.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class MonsterRegistry {
    /** The default pack in the mod's resources. */
    private static final String DEFAULT_PACK = "/data/dndsheets/monsters/default.json";
    /** Key of the block id in the entity's {@code dndsheets} tag. */
    static final String MONSTER_KEY = "monsterId";
    /** Key of the mob's own extra attacks in the entity's {@code dndsheets} tag. */
    private static final String CUSTOM_ATTACKS_KEY = "customAttacks";

    /** The item tag that makes any item the DM's tool. */
    public static final String DM_TOOL_TAG = "dndsheets_dm_tool";
    /** The item tag that makes any item a summon card. */
    public static final String CARD_TAG = "dndsheets_summon_card";
    /**
     * Tag keys on the card item for the list of ids and the index of the active one; writeCard
     * always writes both together.
     */
    private static final String CARD_MONSTERS = "dndsheets_card_monsters";
    private static final String CARD_ACTIVE = "dndsheets_card_active";
    /** How many monsters a card holds. */
    private static final int CARD_SIZE = 9;

    /**
     * Stays null until the first call to blocks() fills it, so it is read only through blocks()
     * and the pack is always loaded before any lookup.
     */
    private static Map<String, MonsterStatBlock> blocks;

    private MonsterRegistry() {
    }

    /** One attack: to-hit from {@code attackAbility}, damage dice plus {@code damageAbility}; a range in feet makes it ranged. */
    public record MonsterAttack(String name, String attackAbility, String damageDice, String damageAbility,
                                String damageType, @Nullable Integer range, @Nullable Integer longRange, int bonus) {
        public boolean isRanged() {
            return range != null;
        }
    }

    /** A spell or lair action: damage forced through a saving throw against {@code dc}. */
    public record MonsterSpell(String name, String damageDice, String damageType, String saveAbility, int dc) {
    }

    /** How a monster-model entity looks; blank fields leave the model's defaults. */
    public record Appearance(String model, String variant, boolean baby) {
        /**
         * Empty model and variant strings leave the model's own defaults; spawnAt uses this when a
         * block has no appearance.
         */
        public static final Appearance DEFAULT = new Appearance("", "", false);
    }

    /**
     * A creature's numbers. {@code generated} marks blocks made from vanilla stats, {@code custom}
     * those a user pack brought.
     */
    public record MonsterStatBlock(String id, String name, String baseEntityId, int ac, int maxHp,
                                   Map<String, Integer> abilities, int proficiencyBonus,
                                   List<MonsterAttack> attacks, List<MonsterSpell> spells,
                                   Map<String, String> damageAffinities, Map<String, Integer> savingThrows,
                                   CreatureType type, int legendaryActions, int legendaryResistances,
                                   int attacksPerTurn, CreatureSize size, @Nullable Appearance appearance,
                                   boolean generated, boolean custom, boolean flies,
                                   List<MonsterSpell> lairActions) {
        /**
         * Shorter constructor for blocks without lair actions; it passes an empty immutable list,
         * so lairActions is never null.
         */
        public MonsterStatBlock(String id, String name, String baseEntityId, int ac, int maxHp,
                                Map<String, Integer> abilities, int proficiencyBonus,
                                List<MonsterAttack> attacks, List<MonsterSpell> spells,
                                Map<String, String> damageAffinities, Map<String, Integer> savingThrows,
                                CreatureType type, int legendaryActions, int legendaryResistances,
                                int attacksPerTurn, CreatureSize size, @Nullable Appearance appearance,
                                boolean generated, boolean custom, boolean flies) {
            this(id, name, baseEntityId, ac, maxHp, abilities, proficiencyBonus, attacks, spells, damageAffinities,
                    savingThrows, type, legendaryActions, legendaryResistances, attacksPerTurn, size, appearance,
                    generated, custom, flies, List.of());
        }

        /** The 5e modifier of an ability ("str"); 10 when the block does not list it. */
        public int modifier(String ability) {
            // floorDiv rounds down for odd scores below 10: 9 gives floorDiv(-1, 2) = -1, 15 gives
            // 2 and 20 gives 5, where plain division would give 0 for 9.
            return Math.floorDiv(abilities.getOrDefault(ability, 10) - 10, 2);
        }
    }

    /** The block registered under {@code id}, or null. */
    @Nullable
    public static MonsterStatBlock get(String id) {
        // Null for an unknown id, and also for any id that was not read before a failed pack load.
        return blocks().get(id);
    }

    /** Every loaded id, in pack order. */
    public static List<String> ids() {
        // Returns a copy, so callers cannot change the registry through it; the order follows the
        // pack's monsters array.
        return List.copyOf(blocks().keySet());
    }

    /** The id the entity carries, or null. */
    @Nullable
    public static String monsterIdOf(Entity entity) {
        // An empty id, as read from an entity that was never bound, is reported as null.
        String id = entity.getPersistentData().m_128469_("dndsheets").m_128461_(MONSTER_KEY);
        return id.isEmpty() ? null : id;
    }

    /**
     * The entity's block: the registered one it names, else for a hostile vanilla mob one made
     * from its vanilla numbers; null for players and everything else.
     */
    @Nullable
    public static MonsterStatBlock statBlockOf(Entity entity) {
        // Players are checked first, so a player never gets a block even if it carries a monster
        // id.
        if (entity instanceof Player) return null;
        String id = monsterIdOf(entity);
        // A bound id wins even when it is not registered: the result is then null, with no
        // fallback to vanilla numbers.
        if (id != null) return get(id);
        // An unbound mob gets a made-up block only when it is hostile or a monster-model entity;
        // passive mobs and non-mob entities get null.
        if (entity instanceof Mob mob && (mob instanceof Enemy || mob instanceof MonsterModelEntity)) {
            return VanillaStatBlocks.forEntity(mob);
        }
        return null;
    }

    /** The creature type of anything: players are humanoids, as is anything without a block. */
    public static CreatureType typeOf(Entity entity) {
        MonsterStatBlock block = statBlockOf(entity);
        return block != null ? block.type() : CreatureType.HUMANOID;
    }

    /** The attacks this one mob was given on top of its block. */
    public static List<MonsterAttack> customAttacksOf(Entity entity) {
        List<MonsterAttack> out = new ArrayList<>();
        // Each entry is read as a compound with name, ability, dice and type strings. The one
        // ability serves for both to-hit and damage, and these attacks are always melee with no
        // bonus.
        ListTag list = entity.getPersistentData().m_128469_("dndsheets").m_128437_(CUSTOM_ATTACKS_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag a = (CompoundTag) list.get(i);
            out.add(new MonsterAttack(a.m_128461_("name"), a.m_128461_("ability"), a.m_128461_("dice"),
                    a.m_128461_("ability"), a.m_128461_("type"), null, null, 0));
        }
        return out;
    }

    /**
     * Declares the entity a creature of {@code block}: the id goes into its tag, and its vanilla
     * maximum health and health become the block's HP after the difficulty scale.
     */
    public static void applyStatBlock(Entity entity, MonsterStatBlock block) {
        CompoundTag top = entity.getPersistentData();
        CompoundTag tag = top.m_128469_("dndsheets");
        tag.m_128359_(MONSTER_KEY, block.id());
        // The compound is written back under its key, so an id set on a freshly created tag stays
        // on the entity.
        top.m_128365_("dndsheets", tag);
        PehkuiCompat.applySize(entity, block.size());
        if (entity instanceof LivingEntity living) {
            // Both the attribute's base and the current health get the scaled value, so a bound
            // mob starts at full block HP; non-living entities get only the id and size.
            int hp = Config.scaleMonsterMaxHp(block.maxHp());
            AttributeInstance max = living.m_21051_(Attributes.f_22276_);
            if (max != null) max.m_22100_(hp);
            living.m_21153_(hp);
        }
    }

    /** Spawns the monster {@code id} at a world position; null when the id or its base entity is unknown. */
    @Nullable
    public static Entity spawnAt(ServerLevel level, double x, double y, double z, String id) {
        return spawnAt(level, x, y, z, id, null);
    }

    /** As {@link #spawnAt(ServerLevel, double, double, double, String)}; {@code before} runs just before it joins the level. */
    @Nullable
    public static Entity spawnAt(ServerLevel level, double x, double y, double z, String id,
                                 @Nullable Consumer<Entity> before) {
        MonsterStatBlock block = get(id);
        if (block == null) return null;
        // Any step here can yield null: an unparsable base id, an unregistered type, or a type
        // that builds nothing. Each of these ends the spawn with null before anything reaches the
        // level.
        ResourceLocation key = ResourceLocation.m_135820_(block.baseEntityId());
        EntityType<?> type = key == null ? null : BuiltInRegistries.f_256780_.m_7745_(key);
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.m_6034_(x, y, z);
        // A block without an appearance still configures the model, using Appearance.DEFAULT, so
        // its flying setting is always applied.
        if (entity instanceof MonsterModelEntity model) {
            Appearance look = block.appearance() != null ? block.appearance() : Appearance.DEFAULT;
            model.configure(look.model(), look.variant(), block.flies());
            model.m_6863_(look.baby());
        }
        if (entity instanceof Mob mob) mob.m_21530_();
        // The stat block is applied before the callback and before the entity joins, so both the
        // callback and the level see the bound id and the scaled HP.
        applyStatBlock(entity, block);
        if (before != null) before.accept(entity);
        level.m_7967_(entity);
        return entity;
    }

    /** Whether the stack is the DM's tool: an item carrying the {@value #DM_TOOL_TAG} tag. */
    public static boolean isDmTool(ItemStack stack) {
        // The stack must be non-empty and have a tag before the flag is read, so an item without a
        // tag is never a DM tool.
        return !stack.m_41619_() && stack.m_41783_() != null && stack.m_41783_().m_128471_(DM_TOOL_TAG);
    }

    /** A DM uses the DM tool on a creature: the loaded monster ids go to the DM to pick its stat block. */
    @SubscribeEvent
    public static void onDmToolUse(PlayerInteractEvent.EntityInteract event) {
        // Runs only for a server player who holds the DM tool, targets a non-player and may act as
        // DM; any other interaction is left untouched.
        if (!(event.getEntity() instanceof ServerPlayer dm) || event.getTarget() instanceof Player
                || !isDmTool(event.getItemStack()) || !DndsheetsMod.canActAsDm(dm)) return;
        // The message carries the target's id and the full id list, so the DM's client can offer
        // every loaded block for that creature.
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> dm),
                new MonsterBindMessage(event.getTarget().m_19879_(), ids()));
        InteractionEvents.consume(event);
    }

    /** Whether the stack is a summon card: an item carrying the {@value #CARD_TAG} tag. */
    public static boolean isConfigurableCard(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41783_() != null && stack.m_41783_().m_128471_(CARD_TAG);
    }

    /** The monster ids on the card, in order. */
    public static List<String> cardMonsters(ItemStack stack) {
        List<String> ids = new ArrayList<>();
        if (stack.m_41783_() == null) return ids;
        // A card with no tag reads as empty above; here the stored entries are copied out in slot
        // order.
        ListTag list = stack.m_41783_().m_128437_(CARD_MONSTERS, 8);
        for (int i = 0; i < list.size(); i++) ids.add(list.m_128778_(i));
        return ids;
    }

    /** Puts {@code id} on the card (if it is not there yet) and makes it the active one; false when the card is full. */
    public static boolean cardAdd(ItemStack stack, String id) {
        List<String> ids = cardMonsters(stack);
        if (!ids.contains(id)) {
            // A new id is refused once nine are stored; an id already on the card takes no new
            // slot and only becomes active.
            if (ids.size() >= CARD_SIZE) return false;
            ids.add(id);
        }
        // The active index is the id's position: adding c to [a, b] stores [a, b, c] with active
        // 2.
        writeCard(stack, ids, ids.indexOf(id));
        return true;
    }

    /** Takes {@code id} off the card; false when it was not on it. */
    public static boolean cardRemove(ItemStack stack, String id) {
        List<String> ids = cardMonsters(stack);
        int at = ids.indexOf(id);
        if (at < 0) return false;
        ids.remove(at);
        int active = stack.m_41784_().m_128451_(CARD_ACTIVE);
        // Keeps the same monster active when a slot before it is removed, and otherwise clamps.
        // With [a, b, c] and active 2, removing b gives active 1 (still c), and removing c gives
        // min(2, 1) = 1 (b). An emptied card stores 0.
        writeCard(stack, ids, active > at ? active - 1 : Math.min(active, Math.max(0, ids.size() - 1)));
        return true;
    }

    /** The card's active monster id, or null for an empty card. */
    @Nullable
    public static String monsterSpawnIdOf(ItemStack stack) {
        List<String> ids = cardMonsters(stack);
        if (ids.isEmpty()) return null;
        int active = stack.m_41784_().m_128451_(CARD_ACTIVE);
        // The stored index is clamped into the list, so a stale 5 on a three-id card selects index
        // 2.
        return ids.get(Math.max(0, Math.min(active, ids.size() - 1)));
    }

    /** Moves the active monster {@code dir} steps along the card, wrapping; the new active id, or null for an empty card. */
    @Nullable
    public static String cardCycle(ItemStack stack, int dir) {
        List<String> ids = cardMonsters(stack);
        if (ids.isEmpty()) return null;
        // floorMod wraps both ways: on three ids, active 0 with dir -1 gives 2, and active 2 with
        // dir 1 gives 0.
        int active = Math.floorMod(stack.m_41784_().m_128451_(CARD_ACTIVE) + dir, ids.size());
        writeCard(stack, ids, active);
        return ids.get(active);
    }

    /**
     * Replaces the whole list and the active index in the stack's tag. Callers pass an index
     * inside the list, or 0 for an empty one.
     */
    private static void writeCard(ItemStack stack, List<String> ids, int active) {
        ListTag list = new ListTag();
        for (String id : ids) list.add(StringTag.m_129297_(id));
        stack.m_41784_().m_128365_(CARD_MONSTERS, list);
        stack.m_41784_().m_128405_(CARD_ACTIVE, active);
    }

    /**
     * Synchronized so that two first callers cannot both load the pack. The map is assigned before
     * loading, so a failure part-way keeps the blocks read so far and is logged once; later calls
     * never retry.
     */
    private static synchronized Map<String, MonsterStatBlock> blocks() {
        if (blocks == null) {
            blocks = new LinkedHashMap<>();
            try (InputStream in = MonsterRegistry.class.getResourceAsStream(DEFAULT_PACK)) {
                // A missing resource is turned into an IOException so it is logged the same way as
                // a parse error.
                if (in == null) throw new IOException("missing " + DEFAULT_PACK);
                JsonObject pack = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Ids are keys, so a later block with the same id replaces the earlier one but
                // keeps the earlier one's place in the order.
                for (JsonElement e : pack.getAsJsonArray("monsters")) {
                    MonsterStatBlock block = parse(e.getAsJsonObject());
                    blocks.put(block.id(), block);
                }
            } catch (IOException | RuntimeException e) {
                DndsheetsMod.LOGGER.error("Could not load the default monster pack", e);
            }
        }
        return blocks;
    }

    /**
     * Builds one block from a pack entry. id, name, ac, hp and abilities are required, as are each
     * attack's and spell's name and dice. A missing required field throws, and through blocks()
     * that stops the rest of the pack; every other field has a default.
     */
    private static MonsterStatBlock parse(JsonObject o) {
        Map<String, Integer> abilities = new LinkedHashMap<>();
        o.getAsJsonObject("abilities").entrySet().forEach(a -> abilities.put(a.getKey(), a.getValue().getAsInt()));
        List<MonsterAttack> attacks = new ArrayList<>();
        for (JsonElement e : array(o, "attacks")) {
            JsonObject a = e.getAsJsonObject();
            // The to-hit ability defaults to str, and the damage ability defaults to the to-hit
            // ability. Only a range makes an attack ranged, and pack attacks never get a long
            // range.
            String ability = str(a, "ability", "str");
            attacks.add(new MonsterAttack(a.get("name").getAsString(), ability, a.get("dice").getAsString(),
                    str(a, "damageAbility", ability), str(a, "damageType", "bludgeoning"),
                    a.has("range") ? a.get("range").getAsInt() : null, null, num(a, "bonus", 0)));
        }
        Map<String, String> affinities = new LinkedHashMap<>();
        if (o.has("damageAffinities")) {
            o.getAsJsonObject("damageAffinities").entrySet().forEach(a -> affinities.put(a.getKey(), a.getValue().getAsString()));
        }
        Map<String, Integer> saves = new LinkedHashMap<>();
        if (o.has("savingThrows")) {
            o.getAsJsonObject("savingThrows").entrySet().forEach(a -> saves.put(a.getKey(), a.getValue().getAsInt()));
        }
        Appearance look = Appearance.DEFAULT;
        if (o.has("appearance")) {
            JsonObject a = o.getAsJsonObject("appearance");
            look = new Appearance(str(a, "model", ""), str(a, "variant", ""), a.has("baby") && a.get("baby").getAsBoolean());
        }
        // Type and size are upper-cased into enum names, so "beast" becomes BEAST, and an unknown
        // name throws. Pack blocks get no legendary actions or resistances and are marked neither
        // generated nor custom.
        return new MonsterStatBlock(o.get("id").getAsString(), o.get("name").getAsString(),
                str(o, "base", "minecraft:zombie"), o.get("ac").getAsInt(), o.get("hp").getAsInt(), abilities,
                num(o, "proficiency", 2), attacks, spells(array(o, "spells")), affinities, saves,
                CreatureType.valueOf(str(o, "type", "humanoid").toUpperCase(Locale.ROOT)),
                0, 0, num(o, "attacksPerTurn", 1),
                CreatureSize.valueOf(str(o, "size", "medium").toUpperCase(Locale.ROOT)), look, false, false,
                o.has("flies") && o.get("flies").getAsBoolean(), spells(array(o, "lairActions")));
    }

    /**
     * Reads spells and lair actions alike; missing fields default to force damage, a dex save and
     * DC 10.
     */
    private static List<MonsterSpell> spells(JsonArray list) {
        List<MonsterSpell> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject s = e.getAsJsonObject();
            out.add(new MonsterSpell(s.get("name").getAsString(), s.get("dice").getAsString(),
                    str(s, "damageType", "force"), str(s, "save", "dex"), num(s, "dc", 10)));
        }
        return out;
    }

    /**
     * An absent key gives a new empty array, so optional lists loop zero times; str and num below
     * return their fallback in the same way.
     */
    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }
}
