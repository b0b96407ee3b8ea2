// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** An entity is about to teleport (the stand-in has no teleports of these kinds). */
@Cancelable
public class EntityTeleportEvent extends Event {
    private final Entity entity;
    /**
     * Forge lets listeners change the target through setters; here it is final.
     */
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        this.entity = entity;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public Entity getEntity() {
        return entity;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    @Cancelable
    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity, double x, double y, double z) {
            super(entity, x, y, z);
        }
    }

    @Cancelable
    public static class SpreadPlayersCommand extends EntityTeleportEvent {
        public SpreadPlayersCommand(Entity entity, double x, double y, double z) {
            super(entity, x, y, z);
        }
    }

    @Cancelable
    public static class EnderPearl extends EntityTeleportEvent {
        /**
         * Forge's EnderPearl also gives the player, the pearl and the attack damage.
         */
        public EnderPearl(Entity entity, double x, double y, double z) {
            super(entity, x, y, z);
        }
    }

    @Cancelable
    public static class ChorusFruit extends EntityTeleportEvent {
        public ChorusFruit(Entity entity, double x, double y, double z) {
            super(entity, x, y, z);
        }
    }
}
