// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player that no client controls. */
public class FakePlayer extends ServerPlayer {
    /**
     * This stub overrides nothing; Forge's fake player ignores damage, death and ticks.
     */
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile.getName(), 0);
        m_20084_(profile.getId());
    }
}
