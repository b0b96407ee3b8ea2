/*
 * Edits one dungeon objective in a small form and writes the result back through LogicScreens.
 * open supplies a blank objective when given null and places it after all existing objectives.
 * buildForm seeds every widget from the objective. onConfirm copies the trimmed inputs back,
 * creates an id only if the objective has none, and passes the objective to LogicScreens.put.
 * Delete is offered only for objectives that are not new, and it removes by id.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import java.util.Arrays;

import net.veldavia.dndsheets.client.gui.FormPanelScreen;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** Create or edit one {@link DungeonLogic.Objective}: a title, optional description, a visible
 *  flag, and its state (pending / done / failed). */
public final class ObjectiveEditScreen extends SmallFormScreen {

    /**
     * The chosen entry goes through Boolean.parseBoolean, so index 0 means visible and index 1
     * hidden. This order must match the yes/no labels and the visible ? 0 : 1 start index.
     */
    private static final String[] VISIBLE = {"true", "false"};
    /**
     * The order matches the pending/done/failed labels. The start index comes from indexOf, which
     * gives -1 for a null or unlisted state.
     */
    private static final String[] STATES = {"pending", "done", "failed"};

    private final DungeonLogic.Objective objective;
    /**
     * This flag picks the title key and hides Delete. It does not decide whether an id is created;
     * onConfirm checks for a null id instead.
     */
    private final boolean isNew;

    private EditBox title, description;
    private FormPanelScreen.CycleField visible, state;

    private ObjectiveEditScreen(DungeonLogic.Objective objective, boolean isNew, Screen parent) {
        super(LogicScreens.t(isNew ? "objective.new" : "objective.title"), 3, parent);
        this.objective = objective;
        this.isNew = isNew;
    }

    public static void open(DungeonLogic.Objective objective, boolean isNew) {
        if (objective == null) {
            objective = new DungeonLogic.Objective();
            // For example, with five objectives already holding orders 0 to 4, the new one gets
            // order 5.
            objective.order = LogicClient.logic.objectives.size();   // list at its bottom
        }
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ObjectiveEditScreen(objective, isNew, mc.f_91080_));
    }

    @Override protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected void buildForm() {
        // A null title or description shows as an empty field. The title is capped at 64
        // characters and the description at 256.
        title = addField(LogicScreens.i18n("objective.field_title"),
                objective.title == null ? "" : objective.title, 64);
        description = addField(LogicScreens.i18n("objective.field_description"),
                objective.description == null ? "" : objective.description, 256);
        visible = addCycleButton(LogicScreens.i18n("objective.visible"), VISIBLE,
                new String[]{LogicScreens.i18n("opt.yes"), LogicScreens.i18n("opt.no")},
                objective.visible ? 0 : 1);
        state = addCycleButton(LogicScreens.i18n("objective.state"), STATES, new String[]{
                LogicScreens.i18n("opt.pending"),
                LogicScreens.i18n("opt.done"),
                LogicScreens.i18n("opt.failed")
        }, Arrays.asList(STATES).indexOf(objective.state));
    }

    @Override
    protected void onConfirm() {
        String text = title.m_94155_().trim();
        // Trimming runs first, so a title of only spaces counts as empty and nothing on the
        // objective changes.
        if (text.isEmpty()) return;  // title required
        objective.title = text;
        objective.description = description.m_94155_().trim();
        // Only the exact text "true" becomes true, and any other value becomes false.
        objective.visible = Boolean.parseBoolean(visible.value());
        objective.state = state.value();
        // An id is created only once, from the title and the existing objective ids, so renaming
        // later keeps the old id.
        if (objective.id == null)
            objective.id = LogicScreens.newId(text, LogicScreens.ids("objective"));
        LogicScreens.put("objective", objective);
    }

    @Override protected boolean showDeleteButton() { return !isNew; }
    @Override protected void onDelete() { LogicScreens.delete("objective", objective.id); }
}
