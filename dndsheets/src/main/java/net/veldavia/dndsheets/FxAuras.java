package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Once a second, every non-spectator player with a sheet gets their
 * concentration aura and one resistance aura per active temporary
 * resistance re-spawned, so the cues show only while the effects last.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class FxAuras {

    private FxAuras() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        net.minecraft.server.MinecraftServer server = event.getServer();
        // Every 20 ticks, so an aura stops appearing within a second of its effect ending.
        if (server.m_129921_() % 20 != 0) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_5833_()) continue;
            JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
            // Players without a sheet get no auras, even while concentrating.
            if (sheet == null) continue;

            if (ConcentrationManager.isConcentrating(player)) {
                CombatFx.concentrationAura(player);
            }

            // One aura per active temporary resistance type; none when the list is empty.
            for (String type : ConsumableManager.activeTemporaryTypes(sheet)) {
                CombatFx.resistanceAura(player, type);
            }
        }
    }
}
