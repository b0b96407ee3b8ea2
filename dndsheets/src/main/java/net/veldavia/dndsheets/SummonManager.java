/*
 * Reads ownership from, and counts down the lifetime of, entities through the dndsheets compound
 * in each entity's persistent data. ownerOf turns a blank owner string into null. Each call to
 * endRound takes one round off every counted entity, so calling it more than once per round
 * shortens summons.
 */
package net.veldavia.dndsheets;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Owned creatures. Companions, allies and summons carry an owner ({@code summonOwner} in their
 * {@code dndsheets} tag: a player UUID, or {@code party}); a summon also carries the rounds it
 * has left ({@code summonRounds}) and goes when they run out. Companions have no such count.
 */
public final class SummonManager {
    static final String ROUNDS_KEY = "summonRounds";

    private SummonManager() {
    }

    /** The owner of {@code entity}, or null when nobody owns it. */
    @Nullable
    public static String ownerOf(Entity entity) {
        String owner = entity.getPersistentData().m_128469_("dndsheets").m_128461_("summonOwner");
        // The empty check turns a blank owner into null.
        return owner.isEmpty() ? null : owner;
    }

    /** A round has passed: every summon loses one, and those with none left are dismissed. */
    public static void endRound(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            CompoundTag tag = entity.getPersistentData().m_128469_("dndsheets");
            // Entities without summonRounds, such as companions, are skipped and never dismissed
            // here.
            if (!tag.m_128441_(ROUNDS_KEY)) continue;
            int left = tag.m_128451_(ROUNDS_KEY) - 1;
            tag.m_128405_(ROUNDS_KEY, left);
            // A count of zero or below dismisses the entity: a summon with 1 round left stores 0
            // and goes on this call.
            if (left <= 0) entity.m_146870_();
        }
    }
}
