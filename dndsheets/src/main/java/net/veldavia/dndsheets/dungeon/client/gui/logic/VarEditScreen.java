/*
 * Edits one dungeon variable whose value is a JSON primitive, either a number or a boolean switch.
 * buildForm picks the starting kind by whether the stored value is a JSON boolean and shows the
 * value as text. onConfirm gives a new var an id derived from the typed name and the existing var
 * ids. It then converts the value text by the chosen kind and passes the var to LogicScreens.put.
 * Existing vars keep their id and can be deleted by it.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonPrimitive;

import java.util.Locale;

import net.veldavia.dndsheets.client.gui.FormPanelScreen;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** Create or edit one {@link DungeonLogic.Var}: name, kind (switch / number), and value. */
public final class VarEditScreen extends SmallFormScreen {

    /**
     * Index 0 is number and 1 is switch, matching the isSwitch ? 1 : 0 start index in buildForm.
     */
    private static final String[] KINDS = {"number", "switch"};

    private final DungeonLogic.Var var;
    private final boolean isNew;

    private EditBox name, value;
    private FormPanelScreen.CycleField kind;

    private VarEditScreen(DungeonLogic.Var var, boolean isNew, Screen parent) {
        super(LogicScreens.t(isNew ? "var.new" : "var.title"), 3, parent);
        this.var = var;
        this.isNew = isNew;
    }

    public static void open(DungeonLogic.Var var, boolean isNew) {
        Minecraft mc = Minecraft.m_91087_();
        // A null var is replaced by a fresh Var, and isNew is passed through unchanged.
        mc.m_91152_(new VarEditScreen(var != null ? var : new DungeonLogic.Var(), isNew, mc.f_91080_));
    }

    @Override protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected void buildForm() {
        // Only a real JSON boolean opens as a switch; the string "true" opens as a number.
        boolean isSwitch = var.value != null && var.value.isBoolean();
        name = addField(LogicScreens.i18n("var.field_name"), var.id == null ? "" : var.id, 32);
        name.m_94186_(isNew);  // the id can only be typed when the var is new
        kind = addCycleButton(LogicScreens.i18n("var.kind"), KINDS,
                new String[]{LogicScreens.i18n("var.number"), LogicScreens.i18n("var.switch")}, isSwitch ? 1 : 0);
        // A missing value shows as "0", and a boolean shows as "true" or "false".
        value = addField(LogicScreens.i18n("var.field_value"),
                var.value == null ? "0" : var.value.getAsString(), 12);
    }

    @Override
    protected void onConfirm() {
        // Only a new var takes its id from the name field, so an existing var's id is never
        // changed here.
        if (isNew) {
            String text = name.m_94155_().trim();
            if (text.isEmpty()) return;
            var.id = LogicScreens.newId(text, LogicScreens.ids("var"));
        }
        // Lowercasing with Locale.ROOT lets "TRUE" or "On" match regardless of the system
        // language.
        String v = value.m_94155_().trim().toLowerCase(Locale.ROOT);
        // A switch is true for "true", "1" or the lowercased localized "on" label, and false for
        // anything else, such as "yes". A number goes through parseIntOr with 0 as its fallback
        // argument.
        if (kind.value().equals("switch"))
            var.value = new JsonPrimitive(v.equals("true") || v.equals("1") || v.equals(LogicScreens.i18n("opt.on").toLowerCase(Locale.ROOT)));
        else
            var.value = new JsonPrimitive(parseIntOr(v, 0));
        LogicScreens.put("var", var);
    }

    @Override protected boolean showDeleteButton() { return !isNew; }
    @Override protected void onDelete() { LogicScreens.delete("var", var.id); }
}
