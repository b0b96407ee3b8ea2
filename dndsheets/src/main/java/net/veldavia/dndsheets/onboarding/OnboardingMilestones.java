package net.veldavia.dndsheets.onboarding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The milestone registry of the onboarding system.
 *
 * <p>Adding a milestone = registering it here with its order, role and help entry.
 */
public final class OnboardingMilestones {

    public enum Role { PLAYER, DM }

    /**
     * @param order display order (sorted ascending by it)
     * @param hidden Not shown in any list — used only as a trigger flag.
     * @param clientMarkable May the client report this milestone directly, or
     *               only the server itself?
     */
    public record Milestone(String id, Role role, int order,
        String titleKey, String hintKey, String helpEntry, boolean hidden, boolean clientMarkable) {}

    /**
     * Keeps registration order. visibleFor sorts by order with a stable sort, so equal orders keep
     * registration order.
     */
    private static final Map<String, Milestone> BY_ID = new LinkedHashMap<>();
    private static boolean coreRegistered;

    private OnboardingMilestones() {}

    /** Registers a milestone; an ID registered twice is rejected. */
    public static synchronized void register(Milestone milestone) {
        if (BY_ID.containsKey(milestone.id())) {
            throw new IllegalArgumentException("Milestone registered twice: " + milestone.id());
        }
        BY_ID.put(milestone.id(), milestone);
    }

    /**
     * Returns null for an unregistered id.
     */
    public static Milestone byId(String id) {
        return BY_ID.get(id);
    }

    public static boolean clientMarkable(String id) {
        Milestone m = BY_ID.get(id);
        // Unregistered ids are never client-markable.
        return m != null && m.clientMarkable();
    }

    /** All non-hidden milestones relevant to the role, in display order. */
    public static List<Milestone> visibleFor(boolean isDm) {
        List<Milestone> out = new ArrayList<>();
        for (Milestone m : BY_ID.values()) {
            if (m.hidden()) continue;
            // DMs see both roles; everyone else sees only PLAYER milestones.
            if (m.role() == Role.PLAYER || isDm) out.add(m);
        }
        out.sort(Comparator.comparingInt(Milestone::order));
        return Collections.unmodifiableList(out);
    }

    /** Derives the title and hint translation keys from the id. */
    public static Milestone of(String id, Role role, int order, String helpEntry, boolean clientMarkable) {
        // Example: "dice" gives "gui.dndsheets.onboarding.m.dice" and
        // "gui.dndsheets.onboarding.m.dice.hint".
        String key = "gui.dndsheets.onboarding.m." + id;
        return new Milestone(id, role, order, key, key + ".hint", helpEntry, false, clientMarkable);
    }

    public static Milestone hiddenFlag(String id) {
        // Hidden flags are client-markable and have empty keys. visibleFor skips them, so their
        // order 0 never matters.
        return new Milestone(id, Role.PLAYER, 0, "", "", "", true, true);
    }

    /** The core milestones; repeated calls are ignored. */
    public static synchronized void registerCore() {
        // Without this flag, a second call would throw, because register rejects ids it has
        // already seen.
        if (coreRegistered) return;
        coreRegistered = true;

        // --- player milestones, in first-steps order ---
        register(of("dice", Role.PLAYER, 10, "dndsheets:first_steps/dice", false));
        // Player orders step by 10 and DM orders start at 110, which leaves room to insert
        // milestones between existing ones.
        register(of("character_created", Role.PLAYER, 20, "dndsheets:first_steps/getting_started", false));
        register(of("sheet_opened", Role.PLAYER, 30, "dndsheets:character/sheet", true));
        register(of("first_attack", Role.PLAYER, 40, "dndsheets:combat/rolls", false));
        register(of("first_spell", Role.PLAYER, 50, "dndsheets:combat/magic", false));
        register(hiddenFlag("menu_opened"));

        // --- DM milestones (hidden for non-DMs) ---
        register(of("dm_panel", Role.DM, 110, "dndsheets:dm/panel", true));
        register(of("monster_spawned", Role.DM, 120, "dndsheets:dm/monsters", false));
        register(of("combat_started", Role.DM, 130, "dndsheets:combat/turns", false));
    }
}
