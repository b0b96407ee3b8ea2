// Stand-in for the Roll For Initiative server API, written for this project from how its code calls it; not the real mod.
package net.toonilooni.rollforinitiative.api;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.function.IntConsumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Where the tracker reads a player's character from, and how it has that character roll. */
public interface CharacterProvider {
    /** Current and maximum hit points and the armor class, as the tracker shows them. */
    record Status(int hp, int maxHp, String armorClass) { }

    /** Told the total of an attack roll made on a hit. */
    interface AttackRolled {
        void rolled(String attackName, int total);
    }

    @Nullable String characterName(ServerPlayer player);

    @Nullable String campaign(ServerPlayer player);

    boolean setCampaign(ServerPlayer player, String campaign);

    @Nullable Integer dexterity(ServerPlayer player);

    @Nullable Status status(ServerPlayer player);

    boolean rollInitiative(ServerPlayer player, IntConsumer onTotal);

    void rollOnHit(ServerPlayer player, String targetName, AttackRolled attackRolled);

    @Nullable JsonArray companions(ServerPlayer player);

    boolean setCompanions(ServerPlayer player, JsonArray companions);

    boolean roll(ServerPlayer player, String who, List<String> expressions, List<String> contexts,
            @Nullable IntConsumer onTotal);
}
