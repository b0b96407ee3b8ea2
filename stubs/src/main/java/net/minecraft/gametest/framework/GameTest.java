// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a static method taking a {@link GameTestHelper} as a game test. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** timeoutTicks: the test fails if it has not succeeded by then. */
    int m_177042_() default 100;

    /** batch: tests of one batch run together, batches one after another. */
    String m_177043_() default "defaultBatch";

    /** template: the structure the test is placed in. */
    String m_177046_() default "";
}
