/*
 * Collects an id, structure path, pool, weight and tags for the traced layout, then hands them to
 * the trace screen's saveAs when confirmed. buildForm adds the five fields in display order, and
 * onConfirm reads them back from those boxes.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/** Form that names the traced layout and saves it through {@link DungeonTraceScreen#saveAs}. */
public class DungeonTraceSaveScreen extends SmallFormScreen {

    private final DungeonTraceScreen trace;

    private EditBox idBox, structureBox, poolBox, weightBox, tagsBox;

    DungeonTraceSaveScreen(DungeonTraceScreen trace) {
        super(Component.m_237115_("gui.dndsheets.dungeon_trace_save.title"), 3, trace);
        this.trace = trace;
    }

    @Override
    protected void buildForm() {
        idBox        = addField(I18n.m_118938_("gui.dndsheets.form.id"), "", 32);
        structureBox = addField(I18n.m_118938_("gui.dndsheets.form.structure_path"), "", 64);
        poolBox      = addField(I18n.m_118938_("gui.dndsheets.form.pool"), "", 32);
        weightBox    = addField(I18n.m_118938_("gui.dndsheets.form.weight_range"), "1", 4);
        tagsBox      = addField(I18n.m_118938_("gui.dndsheets.form.tags"), "", 64);
    }

    @Override
    protected void onConfirm() {
        String id = idBox.m_94155_().trim();
        String pool = poolBox.m_94155_().trim();
        // Returns without saving when either the id or the pool is blank after trimming.
        if (id.isEmpty() || pool.isEmpty()) return;
        String struct = structureBox.m_94155_().trim();
        // A blank structure path is derived from the id, e.g. id crypt_hall gives
        // dndsheets:crypt_hall.
        if (struct.isEmpty()) struct = "dndsheets:" + id;
        // The weight text is passed untrimmed to parseIntOr, with 1 as the fallback.
        trace.saveAs(id, struct, pool, parseIntOr(weightBox.m_94155_(), 1), tagsBox.m_94155_().trim());
    }
}
