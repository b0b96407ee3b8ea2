// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * What a running game test works with: its level, positions relative to its structure, work
 * scheduled for later ticks, and success or failure. Ticked once per server tick until it is
 * done or its time is out.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeout;
    private long tick;
    private final Map<Long, List<Runnable>> later = new TreeMap<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    @Nullable
    private RuntimeException lastMiss;
    private boolean succeeded;
    @Nullable
    private String failure;

    /** Stand-in: a test whose structure starts at {@code origin} and which times out after {@code timeout} ticks. */
    public GameTestHelper(ServerLevel level, BlockPos origin, int timeout) {
        this.level = level;
        this.origin = origin;
        this.timeout = timeout;
    }

    /** getLevel */
    public ServerLevel m_177100_() {
        return level;
    }

    /** absolutePos: a position in the structure as a world position. */
    public BlockPos m_177449_(BlockPos relative) {
        // Only the offset is added in this stub, while Minecraft also turns the position by the
        // test's rotation about its structure block.
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    /** spawn: a new entity of {@code type} standing on the centre of the block at the relative position. */
    public <E extends Entity> E m_177168_(EntityType<E> type, int x, int y, int z) {
        E entity = type.m_20615_(level);
        if (entity == null) throw new GameTestAssertException("Cannot spawn " + type);
        BlockPos at = m_177449_(new BlockPos(x, y, z));
        entity.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        if (entity instanceof Mob mob) mob.m_21530_();
        level.m_7967_(entity);
        return entity;
    }

    /** runAfterDelay: runs {@code action} that many ticks from now. */
    public void m_177306_(long delay, Runnable action) {
        // An action runs only on the exact tick it is keyed under, so a delay of 0 or less never
        // runs in this stub, while Minecraft runs every action whose tick is at or before the
        // current one.
        later.computeIfAbsent(tick + delay, k -> new ArrayList<>()).add(action);
    }

    /** succeedWhen: tries {@code condition} every tick; the test succeeds the first time it runs without failing a check. */
    public void m_177361_(Runnable condition) {
        successConditions.add(condition);
    }

    /** succeed */
    public void m_177412_() {
        if (failure == null) succeeded = true;
    }

    /** assertTrue */
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    /** assertFalse */
    public void m_277053_(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    /** Stand-in: runs {@code action} as part of the test; an exception fails it. */
    public void run(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Stand-in: one tick of the test: the work due now, then the success conditions, then the time limit. */
    public void tick() {
        if (isDone()) return;
        tick++;
        List<Runnable> due = later.remove(tick);
        if (due != null) {
            for (Runnable action : due) {
                run(action);
                if (isDone()) return;
            }
        }
        for (Runnable condition : List.copyOf(successConditions)) {
            try {
                condition.run();
                m_177412_();
                return;
            } catch (GameTestAssertException e) {
                lastMiss = e;
            } catch (RuntimeException e) {
                fail(e);
                return;
            }
        }
        if (tick >= timeout && !isDone()) {
            failure = lastMiss != null ? lastMiss.getMessage() : "Didn't succeed or fail within " + timeout + " ticks";
        }
    }

    private void fail(RuntimeException e) {
        if (!isDone()) failure = e instanceof GameTestAssertException ? e.getMessage() : e.toString();
    }

    /** Stand-in: whether the test has passed or failed. */
    public boolean isDone() {
        return succeeded || failure != null;
    }

    /** Stand-in: why the test failed, or null. */
    @Nullable
    public String failure() {
        return failure;
    }
}
