/*
 * A game-bus event that carries the ServerPlayer who switched characters.
 */
package net.veldavia.dndsheets.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the game bus when a player starts playing another character (the sheet's {@code characterId} changed). */
public class CharacterSwitchedEvent extends Event {
    private final ServerPlayer player;

    public CharacterSwitchedEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
