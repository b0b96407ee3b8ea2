/*
 * Collects a name, a kind tag and a logic choice for the piece open in the trace editor, builds a
 * template from the editor, and writes it through DungeonTemplates. The first buildForm asks
 * LogicClient for the piece's logic slice; the reply is stored and the form is rebuilt, and "yes"
 * for logic is offered only when the reply marks the piece as pasted. onConfirm derives the file
 * id from the name and asks before overwriting a different existing template. It then saves,
 * reports the result in chat, and returns to the editor.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Locale;

import net.veldavia.dndsheets.client.gui.ConfirmScreen;
import net.veldavia.dndsheets.client.gui.FormPanelScreen;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.dungeon.DungeonLayoutGenerator;
import net.veldavia.dndsheets.dungeon.DungeonTemplates;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.veldavia.dndsheets.dungeon.client.gui.logic.LogicScreens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The save form for the editor's piece: a name pre-seeded from the editor, a
 * kind tag, and whether to include the piece's logic. Saving over an existing
 * template under another name asks first; either way the result is reported
 * in chat and the editor comes back.
 */
public class DungeonTemplateSaveScreen extends SmallFormScreen {

    /** The kinds offered as the template's tag. */
    private static final DungeonLayoutGenerator.RoomKind[] KINDS = {
            DungeonLayoutGenerator.RoomKind.ROOM,
            DungeonLayoutGenerator.RoomKind.ENTRANCE,
            DungeonLayoutGenerator.RoomKind.BOSS,
            DungeonLayoutGenerator.RoomKind.TREASURE
    };

    /**
     * The source of the default name, tags, session and template, and also the screen shown again
     * after saving.
     */
    private final DungeonTraceScreen editor;

    private EditBox nameBox;
    private FormPanelScreen.CycleField kindField;
    private FormPanelScreen.CycleField logicField;
    /**
     * The server's reply, or null until it arrives. onConfirm reads it only when logic is "yes",
     * and that option exists only once the reply is here.
     */
    private JsonObject slice;
    /** One capture round-trip, ever: the reply screen re-enters buildForm. */
    private boolean asked;

    DungeonTemplateSaveScreen(DungeonTraceScreen editor) {
        super(Component.m_237115_("gui.dndsheets.dungeon_template_save.title"), 2, editor);
        this.editor = editor;
    }

    @Override
    protected void buildForm() {
        nameBox = addField(I18n.m_118938_("gui.dndsheets.dungeon_template_save.name"),
                editor.templateName(), 48);

        // Ids are the enum names, so onConfirm can turn the chosen id back into a kind with
        // valueOf.
        String[] tagIds = new String[KINDS.length];
        String[] tagLabels = new String[KINDS.length];
        int initial = 0;
        for (int i = 0; i < KINDS.length; i++) {
            tagIds[i] = KINDS[i].name();
            tagLabels[i] = I18n.m_118938_("gui.dndsheets.dungeon_template.tag_"
                    + KINDS[i].name().toLowerCase(Locale.ROOT));
            // If the editor's tags contain several of these kinds, the last one in KINDS order is
            // preselected; with none of them, ROOM at index 0 is.
            if (editor.templateTags().contains(KINDS[i])) initial = i;
        }
        kindField = addCycleButton(I18n.m_118938_("gui.dndsheets.dungeon_template_save.kind"),
                tagIds, tagLabels, initial);

        // Logic can be included only once the server reports the piece as pasted.
        if (!asked) {                       // one capture round-trip, ever
            // Set before the request, so the rebuild caused by the reply does not send a second
            // request.
            asked = true;
            LogicClient.requestSlice(editor.session(), editor.templateName(),
                    answer -> {
                        slice = answer;
                        LogicScreens.reinit(this);
                    });
        }
        boolean live = slice != null && slice.get("pasted").getAsBoolean();
        // Before the reply, or when the piece is not pasted, the field offers only "no", labelled
        // as waiting or as needing a paste first, so "yes" cannot be chosen.
        logicField = live
                ? addCycleButton(I18n.m_118938_("gui.dndsheets.dungeon_template_save.logic"),
                        new String[]{"yes", "no"},
                        new String[]{I18n.m_118938_("gui.dndsheets.dungeon_logic.opt.yes"),
                                I18n.m_118938_("gui.dndsheets.dungeon_logic.opt.no")}, 0)
                : addCycleButton(I18n.m_118938_("gui.dndsheets.dungeon_template_save.logic"),
                        new String[]{"no"},
                        new String[]{I18n.m_118938_(slice == null
                                ? "gui.dndsheets.dungeon_template_save.logic_wait"
                                : "gui.dndsheets.dungeon_template_save.logic_paste_first")}, 0);
    }

    @Override
    protected void onConfirm() {
        String name = nameBox.m_94155_().trim();
        // A blank name falls back to the translated default name.
        if (name.isEmpty()) name = I18n.m_118938_("gui.dndsheets.dungeon_template_save.default_name");
        // The file id comes from the name, so two names that give the same slug write to the same
        // template.
        String id = DungeonTemplates.slug(name);

        EnumSet<DungeonLayoutGenerator.RoomKind> tags =
                EnumSet.of(DungeonLayoutGenerator.RoomKind.valueOf(kindField.value()));
        DungeonTemplates.Template made = editor.toTemplate(name, tags);
        DungeonTemplates.Template template = logicField.value().equals("yes")
                ? made.withLogic(slice.has("slice") ? slice.getAsJsonObject("slice") : null)
                : made;

        // This runs either directly or after confirmation, and both paths return to the editor.
        Runnable save = () -> {
            save(id, template);
            Minecraft.m_91087_().m_91152_(editor);
        };
        // Overwriting another existing template asks first, stating the name.
        // Saving under the open template's own name updates it without asking.
        if (DungeonTemplates.exists(id) && !name.equals(editor.templateName())) {
            ConfirmScreen.ask(Component.m_237110_(
                    "gui.dndsheets.dungeon_template_save.overwrite", name), save);
        } else {
            save.run();
        }
    }

    /** Writes the template and reports the result in chat. */
    private static void save(String id, DungeonTemplates.Template template) {
        // With no client player the write still happens, but nothing is reported.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        try {
            DungeonTemplates.save(id, template);
            if (player != null) {
                player.m_5661_(Component.m_237110_(
                        "gui.dndsheets.dungeon_template_save.saved", template.name()), false);
            }
        } catch (IOException e) {
            if (player != null) {
                player.m_5661_(Component.m_237110_(
                        "gui.dndsheets.dungeon_template_save.failed", e.getMessage())
                        .m_130940_(ChatFormatting.RED), false);
            }
        }
    }
}
