package net.veldavia.dndsheets.client;

import com.google.gson.JsonObject;
import com.mojang.math.Axis;

import net.veldavia.dndsheets.SheetLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Drives the cast-time hand animation. Progress is read from the client's copy of the sheet.
@SuppressWarnings("unused") // reflectively wired event handlers
@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
public class SpellCastAnimator {
    // Cast progress from 0 to 1; negative when no cast is running, there is no level, or the cast
    // window has not begun or is already over.
    public static float progress(float partialTick) {
        JsonObject sheet = SheetLoader.getClientSheet();
        if (sheet == null || !sheet.has("castingUntil") || !sheet.has("castingTicks")) return -1.0F;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return -1.0F;

        int castingTicks = sheet.get("castingTicks").getAsInt();
        if (castingTicks <= 0) return -1.0F; // avoids divide by 0
        // Ticks left, with partialTick for smooth motion: castingUntil 200 and level.m_46467_()
        // 190 at partialTick 0.5 give 9.5.
        float remaining = sheet.get("castingUntil").getAsLong() - (level.m_46467_() + partialTick);
        // A value above castingTicks means the cast window has not begun yet.
        if (remaining <= 0.0F || remaining > castingTicks) return -1.0F;

        // With castingTicks 20 and 9.5 left, this gives 1 - 9.5/20 = 0.525.
        return 1.0F - remaining / castingTicks;
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        float progress = progress(event.getPartialTick());
        if (progress < 0.0F) return; // not casting anything
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // only the main hand animates

        // Raise and tilt the cast hand, then add a little tremor scaled by progress: charging up.
        event.getPoseStack().m_85837_(0.0, progress * 0.22, progress * 0.3);
        // Tilts by up to 45 degrees at full progress.
        event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(-progress * 45.0F));

        // The level is non-null here because progress already returned a non-negative value for
        // it.
        float t = (Minecraft.m_91087_().f_91073_.m_46467_() + event.getPartialTick()) * 0.9F;
        float shake = (float) Math.sin(t) * 0.012F * progress;
        event.getPoseStack().m_85837_(shake, shake * 0.5F, 0.0);
    }
}
