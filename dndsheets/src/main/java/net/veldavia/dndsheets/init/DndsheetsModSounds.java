/*
 * Declares a deferred sound registry under the "dndsheets" namespace holding one variable-range
 * dice sound; nothing is registered until the registry is attached to the mod event bus.
 */
package net.veldavia.dndsheets.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DndsheetsModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "dndsheets");
	/**
	 * Both the registry name and the event's location use "dice", so the sound resolves as
	 * dndsheets:dice.
	 */
	public static final RegistryObject<SoundEvent> DICE = REGISTRY.register("dice",
			() -> SoundEvent.createVariableRangeEvent(new ResourceLocation("dndsheets", "dice")));
}
