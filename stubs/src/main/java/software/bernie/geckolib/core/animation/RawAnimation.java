// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/** A sequence of named animations, each played once, looped or held on its last frame. */
public final class RawAnimation {
    /** Stand-in: one step of the sequence. */
    public record Stage(String name, String mode) { }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    /** An empty sequence to add to. */
    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Then plays {@code name} once. */
    public RawAnimation thenPlay(String name) {
        stages.add(new Stage(name, "once"));
        return this;
    }

    /** Then loops {@code name}. */
    public RawAnimation thenLoop(String name) {
        stages.add(new Stage(name, "loop"));
        return this;
    }

    /** Then plays {@code name} and holds its last frame. */
    public RawAnimation thenPlayAndHold(String name) {
        stages.add(new Stage(name, "hold"));
        return this;
    }

    /** Stand-in: the steps. */
    public List<Stage> stages() {
        return List.copyOf(stages);
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(" -> ", "RawAnimation{", "}");
        stages.forEach(s -> out.add(s.name() + "(" + s.mode() + ")"));
        return out.toString();
    }
}
