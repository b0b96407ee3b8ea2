// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.multiplayer;

/** A server from the server list: its name and address. */
public class ServerData {
    public String ip;
}
