package net.veldavia.dndsheets.onboarding;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * The persisted onboarding state of one player.
 *
 * <p>Versioned: a tag with any other {@code v} is kept verbatim and treated
 * as read-only, so it is never written over.
 */
public final class OnboardingState {
    /** Current version of the state. */
    public static final int VERSION = 1;

    /** Has the welcome dialog been seen (or explicitly closed)? */
    boolean welcome;
    /**
     * Was the welcome dialog deferred because the player was in an encounter
     * at login (see {@link Onboarding#onLogin})?
     */
    boolean pendingWelcome;
    /** The reached milestone IDs. */
    final Set<String> done = new LinkedHashSet<>();
    /** Reach time in {@code System.currentTimeMillis()} per milestone ID. */
    final Map<String, Long> doneAt = new LinkedHashMap<>();
    /** Foreign payload (unknown {@code v}): verbatim, read-only — reset wins. */
    private CompoundTag foreign;

    public static OnboardingState fromTag(CompoundTag tag) {
        OnboardingState state = new OnboardingState();
        if (tag.m_128456_()) return state;
        // Any other version is kept as-is and its fields are not read. The state then reads as
        // welcome unseen with no milestones done.
        if (tag.m_128451_("v") != VERSION) {
            state.foreign = tag.m_6426_();
            return state;
        }
        state.welcome = tag.m_128445_("welcome") != 0;
        state.pendingWelcome = tag.m_128445_("pendingWelcome") != 0;
        ListTag list = tag.m_128437_("done", 8); // list of string tags
        for (int i = 0; i < list.size(); i++) {
            state.done.add(list.m_128778_(i));
        }
        CompoundTag at = tag.m_128469_("doneAt");
        // doneAt is read independently of done, and the two are not cross-checked.
        for (String id : at.m_128431_()) {
            state.doneAt.put(id, at.m_128454_(id));
        }
        return state;
    }

    public CompoundTag toTag() {
        // A foreign payload is returned as-is, so an unknown version round-trips unchanged.
        if (foreign != null) return foreign.m_6426_();
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("v", VERSION);
        tag.m_128344_("welcome", (byte) (welcome ? 1 : 0));
        tag.m_128344_("pendingWelcome", (byte) (pendingWelcome ? 1 : 0));
        ListTag list = new ListTag();
        for (String id : done) {
            list.add(StringTag.m_129297_(id));
        }
        tag.m_128365_("done", list);
        CompoundTag at = new CompoundTag();
        // Milestones added by migrate have no time entry here.
        doneAt.forEach(at::m_128356_);
        tag.m_128365_("doneAt", at);
        return tag;
    }

    /** State of a foreign version — never changed except by {@link #reset}. */
    public boolean readOnly() {
        return foreign != null;
    }

    /** Marks a milestone — {@code false} if it was already reached (or the state is read-only). */
    public boolean mark(String id, long now) {
        // A duplicate id makes the add fail, so the first reach time is kept.
        if (readOnly() || !done.add(id)) return false;
        doneAt.put(id, now);
        return true;
    }

    public boolean isDone(String id) {
        return done.contains(id);
    }

    public Set<String> done() {
        return Collections.unmodifiableSet(done);
    }

    public boolean welcomeSeen() {
        return welcome;
    }

    public boolean pendingWelcome() {
        return pendingWelcome;
    }

    /**
     * Welcome dialog consumed. Also clears the {@code pendingWelcome} flag.
     * {@code true} = there was something to do.
     */
    public boolean dismissWelcome() {
        // Also returns true when the welcome was already seen but a pending flag remains, so a
        // postponed prompt is still consumed.
        if (readOnly() || (welcome && !pendingWelcome)) return false;
        welcome = true;
        pendingWelcome = false;
        return true;
    }

    /** Login during an encounter: defer the welcome instead of opening it. */
    public boolean postponeWelcome() {
        // Does not check welcome. Onboarding calls this only while the welcome is unseen.
        if (readOnly() || pendingWelcome) return false;
        pendingWelcome = true;
        return true;
    }

    /** Explicit full reset — clears everything, including a foreign version. */
    public void reset() {
        // Cleared first so readOnly becomes false and the next save writes a fresh current-version
        // tag.
        foreign = null;
        welcome = false;
        pendingWelcome = false;
        done.clear();
        doneAt.clear();
    }

    /** Compact network format: welcome flag and reached milestone IDs. */
    public String toSyncJson() {
        JsonObject json = new JsonObject();
        // pendingWelcome and reach times are not sent to the client.
        json.addProperty("welcome", welcome);
        JsonArray ids = new JsonArray();
        done.forEach(ids::add);
        json.add("done", ids);
        return json.toString();
    }

    /** Derives an initial state from the fields of an existing character sheet. */
    public static OnboardingState migrate(JsonObject sheet) {
        OnboardingState state = new OnboardingState();
        if (sheet == null) return state;
        // the legacy flag counts as welcome seen
        if (sheet.has("onboarded")) state.welcome = true;
        if (sheet.has("characterClass") && !sheet.get("characterClass").getAsString().isBlank()) {
            state.done.add("character_created");
        }
        // level above 1, or at least one recorded attack, counts as the first attack
        int level = sheet.has("level") ? safeInt(sheet, "level") : 1;
        boolean hasAttacks = sheet.has("attacks") && sheet.get("attacks").isJsonArray()
            && sheet.getAsJsonArray("attacks").size() > 0;
        if (level > 1 || hasAttacks) {
            state.done.add("first_attack");
        }
        // a spent spell slot counts as the first spell
        if (sheet.has("spellSlots") && sheet.get("spellSlots").isJsonArray()) {
            for (JsonElement slot : sheet.getAsJsonArray("spellSlots")) {
                if (slot.isJsonObject() && safeInt(slot.getAsJsonObject(), "used") > 0) state.done.add("first_spell");
            }
        }
        return state;
    }

    /**
     * Any runtime exception while reading the value yields 0.
     */
    private static int safeInt(JsonObject sheet, String key) {
        try {
            return sheet.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
