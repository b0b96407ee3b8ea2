// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The client's resources: {@code assets/<namespace>/<path>} from the mods' jars (here, the classpath). */
public class ResourceManager {
    /** getResource: the resource, or empty when no pack has it. */
    public Optional<Resource> m_213713_(ResourceLocation id) {
        // The Resource returned holds nothing; Minecraft's can open its own bytes, so read through
        // m_215595_.
        return ResourceManager.class.getResource(path(id)) != null ? Optional.of(new Resource()) : Optional.empty();
    }

    /** open: the resource's bytes; throws when no pack has it. */
    public InputStream m_215595_(ResourceLocation id) throws IOException {
        InputStream in = ResourceManager.class.getResourceAsStream(path(id));
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }

    private static String path(ResourceLocation id) {
        return "/assets/" + id.m_135827_() + "/" + id.m_135815_();
    }
}
