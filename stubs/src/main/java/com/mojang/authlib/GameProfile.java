// Stand-in for Mojang's authlib GameProfile, written for this project from how its code calls it; not the real thing.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Both id and name may be null here, whereas authlib's constructor throws when the id is null
     * and the name is blank.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
