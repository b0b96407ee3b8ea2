// Stand-in for LWJGL's tinyfd binding (the desktop's dialogs are the host's), written for this project from how its
// code calls it; not the real thing.
package org.lwjgl.util.tinyfd;

import javax.annotation.Nullable;

import org.lwjgl.PointerBuffer;

/** The desktop's dialogs: the open-file dialog answers the file the launcher's "pick file" line named. */
public final class TinyFileDialogs {
    /** Stand-in: the file the player picks in the next dialog, or null: the player cancels it. */
    @Nullable
    public static volatile String picked;

    private TinyFileDialogs() {
    }

    /** The open-file dialog: the picked file, once; null when the player cancels. */
    @Nullable
    public static String tinyfd_openFileDialog(CharSequence title, CharSequence defaultPathAndFile,
                                               @Nullable PointerBuffer filterPatterns,
                                               @Nullable CharSequence filterDescription, boolean allowMultipleSelects) {
        // The title, default path, filters and multi-select flag are ignored here; LWJGL passes
        // them to the native dialog.
        String file = picked;
        picked = null;
        return file;
    }
}
