// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/** A player, named. */
public abstract class Player extends LivingEntity {
    private final String name;
    /** The player's own inventory menu, open underneath every other menu. */
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu();
    /** The menu the player has open: the inventory menu when none other is. */
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return new GameProfile(m_20148_(), name);
    }

    public GameProfile getGameProfile() {
        return m_36316_();
    }

    /** getScoreboardName */
    public String m_6302_() {
        return name;
    }

    /** hasPermissions: whether the player's permission level reaches {@code level}. */
    public abstract boolean hasPermissions(int level);

    private final Inventory inventory = new Inventory();

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getMainHandItem: the selected hotbar slot. */
    @Override
    public net.minecraft.world.item.ItemStack m_21205_() {
        return inventory.m_8020_(inventory.f_35977_);
    }

    /** isCreative: the stand-in's players all play in survival. */
    public boolean m_7500_() {
        // This is fixed at false, while in Minecraft it follows the player's game mode.
        return false;
    }

    private final Abilities abilities = new Abilities();

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /**
     * getProjectile: the ammunition the weapon would shoot: the first arrows in the inventory;
     * none when there are none.
     */
    public net.minecraft.world.item.ItemStack m_6298_(net.minecraft.world.item.ItemStack weapon) {
        // The weapon is ignored and only plain arrows count, searched from slot 0. Minecraft
        // checks the hands first, matches the weapon's ammunition and gives creative players an
        // arrow.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            net.minecraft.world.item.ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() && stack.m_41720_() == net.minecraft.world.item.Items.f_42412_) return stack;
        }
        return net.minecraft.world.item.ItemStack.f_41583_;
    }

    /** isSpectator: the stand-in has no game modes, so no player only watches. */
    public boolean m_5833_() {
        // This is fixed at false, while Minecraft follows the game mode.
        return false;
    }

    /** displayClientMessage: to chat, or to the action bar above the hotbar. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        m_5661_(message, actionBar);
    }

    /** closeContainer: back to the inventory menu. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
