// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** How a mob walks: toward a goal, a step each tick, as fast as its movement speed allows. */
public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Entity goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo: walks toward {@code target} at {@code speed} times the mob's movement speed. */
    public boolean m_5624_(Entity target, double speed) {
        this.goal = target;
        this.speed = speed;
        // This always returns true and searches no path. Minecraft returns false when it finds no
        // path to the target.
        return true;
    }

    /** Stand-in: one tick of walking; it stops a block short of the goal. */
    public void tick() {
        if (goal == null) return;
        Vec3 from = mob.m_20182_();
        Vec3 to = goal.m_20182_();
        double distance = from.m_82554_(to);
        double step = mob.m_21133_(Attributes.f_22279_) * speed;
        if (distance <= 1.0 || !goal.m_6084_()) {
            goal = null;
            return;
        }
        double t = Math.min(step, distance - 1.0) / distance;
        mob.m_6034_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t, from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
    }
}
