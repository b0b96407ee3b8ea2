/*
 * Maps free-text rarity names, in English or Spanish, to one key, and derives a chat colour and a
 * numeric scale from that key. Null or unrecognised input becomes "varies", which gets AQUA and a
 * scale of 1.5.
 */
package net.veldavia.dndsheets;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class ItemRarity {
    private ItemRarity() {
    }

    public static String key(String rarity) {
        // Null becomes the empty string and so "varies"; underscores become spaces, so "VERY_RARE"
        // and "very rare" both give "very_rare".
        String normalized = rarity == null ? "" : rarity.trim().toLowerCase(Locale.ROOT).replace('_', ' ');
        return switch (normalized) {
            case "common", "común", "comun" -> "common";
            case "uncommon", "poco común", "poco comun" -> "uncommon";
            case "rare", "rara", "raro" -> "rare";
            case "very rare", "muy rara", "muy raro" -> "very_rare";
            case "legendary", "legendaria", "legendario" -> "legendary";
            case "artifact", "artefacto" -> "artifact";
            default -> "varies";
        };
    }

    public static ChatFormatting color(String rarity) {
        return switch (key(rarity)) {
            case "common" -> ChatFormatting.WHITE;
            case "uncommon" -> ChatFormatting.GREEN;
            case "rare" -> ChatFormatting.BLUE;
            case "very_rare" -> ChatFormatting.LIGHT_PURPLE;
            case "legendary" -> ChatFormatting.GOLD;
            case "artifact" -> ChatFormatting.RED;
            default -> ChatFormatting.AQUA;
        };
    }

    /**
     * The scale rises by 0.5 per tier, from 1.0 for common to 3.5 for artifact; "varies" shares
     * the uncommon value.
     */
    public static double scale(String rarity) {
        return switch (key(rarity)) {
            case "common" -> 1.0D;
            case "uncommon" -> 1.5D;
            case "rare" -> 2.0D;
            case "very_rare" -> 2.5D;
            case "legendary" -> 3.0D;
            case "artifact" -> 3.5D;
            default -> 1.5D;
        };
    }
}
