// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

import java.util.Map;

import javax.annotation.Nullable;

/** Helpers on tags. */
public final class NbtUtils {
    /**
     * compareNbt: whether {@code have} holds what {@code want} asks for. A null {@code want}
     * matches anything, a null {@code have} nothing else. With {@code partial}, a compound may hold
     * more keys than asked for and a list matches when each wanted element matches one of its own.
     */
    public static boolean m_129235_(@Nullable Tag want, @Nullable Tag have, boolean partial) {
        if (want == have || want == null) return true;
        if (have == null || want.getClass() != have.getClass()) return false;
        if (want instanceof CompoundTag w) {
            CompoundTag h = (CompoundTag) have;
            if (!partial && w.tags.size() != h.tags.size()) return false;
            for (Map.Entry<String, Tag> e : w.tags.entrySet()) {
                if (!m_129235_(e.getValue(), h.tags.get(e.getKey()), partial)) return false;
            }
            return true;
        }
        if (want instanceof ListTag w && partial) {
            ListTag h = (ListTag) have;
            if (w.isEmpty()) return h.isEmpty();
            for (Tag wanted : w) {
                boolean found = false;
                for (Tag held : h) {
                    if (m_129235_(wanted, held, true)) {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
            return true;
        }
        return want.equals(have);
    }
}
