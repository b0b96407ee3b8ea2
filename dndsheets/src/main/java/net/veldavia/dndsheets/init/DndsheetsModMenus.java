/*
 * Creates an empty deferred register for menu types in the "dndsheets" namespace; no menus are
 * added to it here.
 */
package net.veldavia.dndsheets.init;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class DndsheetsModMenus {
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "dndsheets");
}
