/*
 * Registers the mod's single entity type in a deferred entity-type register under the "dndsheets"
 * namespace, and supplies that type's attributes when Forge asks for them.
 */
package net.veldavia.dndsheets.init;

import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DndsheetsModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dndsheets");
	/**
	 * The supplier runs only when the register fires, so the type is built then and not when this
	 * class loads.
	 */
	public static final RegistryObject<EntityType<MonsterModelEntity>> MONSTER_MODEL = REGISTRY.register("monster_model",
			() -> EntityType.Builder.<MonsterModelEntity>m_20704_(MonsterModelEntity::new, MobCategory.MISC).m_20699_(1f, 1f).m_20702_(10).m_20712_("monster_model")

	);

	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// MONSTER_MODEL.get() needs that registration to have already happened.
		event.put(MONSTER_MODEL.get(), MonsterModelEntity.createAttributes().m_22265_());
	}
}
