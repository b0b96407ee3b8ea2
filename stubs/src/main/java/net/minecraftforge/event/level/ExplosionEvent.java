// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** An explosion (the stand-in has none going off). */
public class ExplosionEvent extends Event {
    private final Level level;

    public ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** The blast is worked out: the blocks it is about to destroy can be taken off the list. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affected;

        /**
         * Forge's Detonate also gives getAffectedEntities and getExplosion; this stub has neither.
         */
        public Detonate(Level level, List<BlockPos> affected) {
            super(level);
            this.affected = affected;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affected;
        }
    }
}
