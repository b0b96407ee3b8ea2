/*
 * Builds a form with four cycle fields and a seed box. On confirm it turns the selected ids back
 * into a style, a layout size, a party level and a template list, and opens a generated dungeon in
 * the trace editor. Each cycle field keeps ids (style id, Size constant name, level digits,
 * yes/no) apart from their translated display names, and onConfirm parses only the ids. The party
 * level defaults from the client's character sheet.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.gui.FormPanelScreen;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.dungeon.DungeonLayoutGenerator;
import net.veldavia.dndsheets.dungeon.DungeonStyle;
import net.veldavia.dndsheets.dungeon.DungeonTemplates;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/** Client-only: generate a dungeon from style / size / average party level /
 *  own-templates toggle / seed, and open the result in a {@link DungeonTraceScreen}
 *  parented to this dialog's parent. */
public class DungeonStyleGenerateScreen extends SmallFormScreen {
    /**
     * Set in buildForm and read in onConfirm, so the form must be built before it can be
     * confirmed.
     */
    private FormPanelScreen.CycleField styleField;
    private FormPanelScreen.CycleField sizeField;
    private FormPanelScreen.CycleField levelField;
    private FormPanelScreen.CycleField templatesField;
    private EditBox seedBox;

    private DungeonStyleGenerateScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.dungeon_builder.generate_title"), 3, parent);
    }

    /** Open the generate dialog over the given parent. */
    public static void open(Screen parent) {
        Minecraft.m_91087_().m_91152_(new DungeonStyleGenerateScreen(parent));
    }

    @Override
    protected void buildForm() {
        List<DungeonStyle> styles = DungeonStyle.loadBuiltIn();
        // Ids and names come from the same list in the same order, so index i in each array is the
        // same style; start index 0 selects the first built-in style.
        String[] styleIds = styles.stream().map(DungeonStyle::id).toArray(String[]::new);
        String[] styleNames = styles.stream()
                .map(s -> I18n.m_118938_("gui.dndsheets.dungeon_style." + s.id()))
                .toArray(String[]::new);
        styleField = addCycleButton(I18n.m_118938_("gui.dndsheets.dungeon_builder.style"),
                styleIds, styleNames, 0);

        DungeonLayoutGenerator.Size[] sizes = DungeonLayoutGenerator.Size.values();
        String[] sizeIds = new String[sizes.length];
        String[] sizeNames = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            sizeIds[i] = sizes[i].name();
            // Each size label is formatted with that size's minimum and maximum room counts as
            // arguments.
            sizeNames[i] = I18n.m_118938_("gui.dndsheets.dungeon_builder.size_"
                    + sizes[i].name().toLowerCase(Locale.ROOT),
                    sizes[i].minRooms, sizes[i].maxRooms);
        }
        // Start index 1 selects the second Size constant in declaration order.
        sizeField = addCycleButton(I18n.m_118938_("gui.dndsheets.dungeon_builder.size"),
                sizeIds, sizeNames, 1);

        // 21 entries cover levels 0 through 20. Level 0 is only labelled differently, and
        // onConfirm still passes the value 0.
        String[] levels = new String[21];
        String[] levelNames = new String[21];
        for (int i = 0; i <= 20; i++) {
            levels[i] = String.valueOf(i);
            levelNames[i] = i == 0
                    ? I18n.m_118938_("gui.dndsheets.dungeon_builder.no_creatures") : String.valueOf(i);
        }
        levelField = addCycleButton(I18n.m_118938_("gui.dndsheets.dungeon_builder.party_level"),
                levels, levelNames, defaultLevel());

        List<DungeonLayoutGenerator.TemplateRoom> templates = myTemplates();
        // With no template rooms the toggle offers only "no", so onConfirm cannot request
        // templates. Otherwise start index 0 selects "yes".
        String[] yesNo = templates.isEmpty() ? new String[]{"no"} : new String[]{"yes", "no"};
        String[] yesNoNames = templates.isEmpty()
                ? new String[]{I18n.m_118938_("gui.dndsheets.dungeon_builder.templates_none")}
                : new String[]{I18n.m_118938_("gui.dndsheets.common.yes"),
                        I18n.m_118938_("gui.dndsheets.common.no")};
        templatesField = addCycleButton(
                I18n.m_118938_("gui.dndsheets.dungeon_builder.use_templates"), yesNo, yesNoNames, 0);

        seedBox = addField(I18n.m_118938_("gui.dndsheets.dungeon_builder.seed"), "", 19);
        seedBox.m_257771_(Component.m_237115_("gui.dndsheets.dungeon_builder.seed_hint"));
    }

    private static int defaultLevel() { // sheet's total level clamped to 1..20, 1 without a sheet
        JsonObject sheet = SheetLoader.getClientSheet();
        if (sheet == null) return 1;
        // Clamped, so a computed level of 0 becomes 1 and 25 becomes 20.
        int level = SheetLoader.characterLevelOf(sheet, Minecraft.m_91087_().f_91074_);
        return Math.max(1, Math.min(20, level));
    }

    /** Template rooms available for generation. */
    static List<DungeonLayoutGenerator.TemplateRoom> myTemplates() {
        return DungeonTemplates.rooms();
    }

    @Override
    protected void onConfirm() {
        DungeonStyle style = DungeonStyle.byId(styleField.value());
        // An id with no matching style returns without generating anything.
        if (style == null) return;
        DungeonLayoutGenerator.Size size =
                DungeonLayoutGenerator.Size.valueOf(sizeField.value());
        String typed = seedBox.m_94155_().trim();
        long seed;
        try {
            // A blank box gives a random seed from 0 to 999999, and "42" or "-7" parse as given. A
            // word such as "crypt", or digits beyond the long range, falls to the catch, so the
            // same text always gives the same seed.
            seed = typed.isEmpty() ? new Random().nextInt(1_000_000) : Long.parseLong(typed);
        } catch (NumberFormatException e) {
            seed = typed.hashCode(); // any word is a deterministic seed
        }
        DungeonTraceScreen.Generation request = new DungeonTraceScreen.Generation(style, size,
                Integer.parseInt(levelField.value()),
                "yes".equals(templatesField.value()) ? myTemplates() : List.of());
        DungeonTraceScreen.openGenerated(request, seed, parentScreen());
    }
}
