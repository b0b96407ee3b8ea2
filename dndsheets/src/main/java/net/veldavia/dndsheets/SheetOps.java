package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.compat.Mods;
import net.veldavia.dndsheets.compat.RfiCompat;
import net.veldavia.dndsheets.network.SheetClientMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Server-side operations on a player's sheet: reading fields, HP changes, rests, saving and syncing. */
public class SheetOps {
    /** Numeric sheet value, tolerating the "+5"-style strings the sheet UI accepts. */
    public static int intField(JsonObject sheet, String key, int fallback) {
        // "+5" reads as 5 and " 12 " as 12. Missing keys and unparseable text give the fallback.
        try {
            return sheet.has(key) ? Integer.parseInt(sheet.get(key).getAsString().trim().replace("+", "")) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A checkbox-style flag, stored as a JSON boolean. */
    public static boolean flag(JsonObject sheet, String key) {
        return sheet != null && sheet.has(key) && sheet.get(key).getAsBoolean();
    }

    /** The player's sheet, created if missing and validated. */
    public static JsonObject sheet(ServerPlayer player) {
        JsonObject sheet = SheetLoader.getServerSheet(player.getStringUUID());
        // makeNew stores the sheet, so the re-read returns it. Validation runs on every call, not
        // only for new sheets.
        if (sheet == null) {
            SheetLoader.makeNew(player.getName().getString(), player.getStringUUID());
            sheet = SheetLoader.getServerSheet(player.getStringUUID());
        }
        SheetLoader.validateSheet(sheet);
        return sheet;
    }

    /** Persist and resync the sheet to the client, and keep Roll For Initiative in step. */
    public static void commit(ServerPlayer player, JsonObject sheet) {
        // Saved before syncing, so the client and Roll For Initiative never see a state that isn't
        // on disk.
        SheetLoader.saveServer(sheet, player.getStringUUID());
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new SheetClientMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
        if (Mods.ROLL_FOR_INITIATIVE) RfiCompat.sheetChanged(player);
    }

    /** The campaign number, normalized so unset reads as "1". */
    public static String campaignOf(@Nullable JsonObject sheet) {
        String c = sheet != null && sheet.has("campaign") ? sheet.get("campaign").getAsString().trim() : "";
        // A null sheet or a blank value also count as "1", so players without a sheet share
        // campaign 1. Matching elsewhere is exact after trimming, so "01" is a separate campaign.
        return c.isEmpty() ? "1" : c;
    }

    /** Send a message to every online player in that campaign. */
    public static void tellCampaign(MinecraftServer server, String campaign, Component message) {
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            if (campaignOf(SheetLoader.getServerSheet(p.getStringUUID())).equals(campaign))
                p.sendSystemMessage(message);
    }

    /** The effective HP cap: the max when set, else the current value, at least 1. */
    public static int maxHp(JsonObject sheet) {
        // Falls back to hitPoints when the max is missing or unparseable, then to 1. A stored max
        // of "0" gives 1.
        return Math.max(1, intField(sheet, "hitPointsMax", intField(sheet, "hitPoints", 1)));
    }

    /**
     * Apply a positive delta as damage (absorbed by temp HP, then real HP clamped at 0) or a non-positive one
     * as healing (capped at the max). Mutates the sheet. Returns a chat description.
     */
    public static String changeHp(JsonObject sheet, int damage) {
        int hp = intField(sheet, "hitPoints", 0);
        int temp = intField(sheet, "hitPointsTemp", 0);
        int max = maxHp(sheet);
        int before = hp;
        if (damage > 0) {
            // Temp HP soaks damage first. Example: 10 HP with 3 temp taking 5 becomes 0 temp and 8
            // HP, with 3 absorbed.
            int absorbed = Math.min(temp, damage);
            temp -= absorbed;
            hp = Math.max(0, hp - (damage - absorbed));
            sheet.addProperty("hitPointsTemp", String.valueOf(temp));
            sheet.addProperty("hitPoints", String.valueOf(hp));
            String text = "takes " + damage + " damage (" + before + " -> " + hp + " HP"
                    + (absorbed > 0 ? ", " + absorbed + " absorbed by temp HP" : "") + ")";
            // The "drops to 0" note only appears on the hit that crosses to 0, not when already at
            // 0.
            return hp == 0 && before > 0 ? text + " and drops to 0 HP!" : text;
        }
        // Healing leaves temp HP alone. It also pulls HP above the cap back down to it, and the
        // text reports the requested amount even when capped.
        hp = Math.min(max, hp - damage); // damage <= 0 here: heals
        sheet.addProperty("hitPoints", String.valueOf(hp));
        return "heals " + (-damage) + " (" + before + " -> " + hp + " HP)";
    }

    /** Full long rest: restore real HP to the cap, clear temp HP, reset every spell slot's used count, and end concentration. */
    public static void longRest(JsonObject sheet) {
        sheet.addProperty("hitPoints", String.valueOf(maxHp(sheet)));
        sheet.addProperty("hitPointsTemp", "0");
        // HP is stored as strings but used is written as a JSON number.
        if (sheet.has("spellSlots")) for (JsonElement s : sheet.getAsJsonArray("spellSlots"))
            s.getAsJsonObject().addProperty("used", 0);
        sheet.remove("concentratingOn");
    }

    /** A concise status line: character name, HP, AC and remaining spell slots. */
    public static Component status(JsonObject sheet) {
        StringBuilder slots = new StringBuilder();
        JsonArray arr = sheet.has("spellSlots") ? sheet.getAsJsonArray("spellSlots") : new JsonArray();
        for (int i = 0; i < arr.size(); i++) {
            JsonObject s = arr.get(i).getAsJsonObject();
            // Each slot entry must carry total and used. Array index 0 is level 1, and slots with
            // a total of 0 are hidden. Example: "L1 2/4, L3 1/2".
            int total = s.get("total").getAsInt();
            if (total > 0) slots.append(slots.length() > 0 ? ", " : "").append("L").append(i + 1)
                    .append(" ").append(total - s.get("used").getAsInt()).append("/").append(total);
        }
        int temp = intField(sheet, "hitPointsTemp", 0);
        return Component.literal(sheet.has("characterName") ? sheet.get("characterName").getAsString() : "Character")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                .append(Component.literal("  HP " + intField(sheet, "hitPoints", 0) + "/" + maxHp(sheet)
                        + (temp > 0 ? " (+" + temp + " temp)" : "")
                        + "  AC " + (sheet.has("armorClass") && !sheet.get("armorClass").getAsString().isBlank()
                        ? sheet.get("armorClass").getAsString() : "?")
                        + (slots.length() > 0 ? "  Slots: " + slots : ""))
                        .withStyle(ChatFormatting.WHITE));
    }
}
