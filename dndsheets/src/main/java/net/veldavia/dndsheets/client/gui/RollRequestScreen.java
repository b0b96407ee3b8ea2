/*
 * Builds a form for asking others to roll: a roll type (skill, save or check), a skill or ability
 * name, an optional numeric DC and a target that is either nearby players or one picked player,
 * all sent as one "dnd rollrequest" chat command. The type and target buttons copy the live widget
 * values into fields through store() and then rebuild the form, so earlier entries survive.
 * Widgets are recreated on each rebuild, so only the fields carry state between builds.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.Arrays;
import java.util.UUID;

import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Roll-request builder: asks the server to request a roll from nearby players
 * or one chosen player by sending the command rather than raw state.
 */
public class RollRequestScreen extends SmallFormScreen {
    private static final String[] TYPES = {"skill", "save", "check"};
    private static final String[] ABILITIES = {"str", "dex", "con", "int", "wis", "cha"};

    private int type = 0;
    private int nameIndex = 0; // index into names()
    private String dcText = "";
    /**
     * Holds either "near" or a picked player's UUID string, which is sent unchanged as the
     * command's last word.
     */
    private String targets = "near";
    private String targetName = "";

    private EditBox dcBox;
    private FormPanelScreen.CycleField nameField;

    private RollRequestScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.roll_request.title"), 3, parent);
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new RollRequestScreen(Minecraft.m_91087_().f_91080_));
    }

    // --- per-type name list ---

    private String[] names() {
        // Only skills (type 0) have their own list of 18 keys; save and check share the six
        // ability abbreviations.
        if (type == 0) {
            // One key per skill index 0..17 taken from RollIndex, so `nameIndex` indexes the same order
            // the skill labels use.
            String[] s = new String[18];
            for (int i = 0; i < s.length; i++) s[i] = RollIndex.skillKey(i);
            return s;
        }
        return ABILITIES;
    }

    private String nameLabel(String key) {
        if (type == 0) {
            return I18n.m_118938_(RollIndex.skillLangKey(RollIndex.skillIndex(key)));
        }
        return I18n.m_118938_("gui.dndsheets.roll_request.ability." + key);
    }

    @Override
    protected void buildForm() {
        int left = centerX - formWidth() / 2;

        m_142416_(TomeButton.of(typeLabel(), b -> {
            store();
            nameField = null;
            type = (type + 1) % TYPES.length;
            // Resets the choice because the new list differs: a skill index such as 17 would
            // overrun the six ability entries.
            nameIndex = 0;
            m_232761_();
        }, left, nextRowY(), formWidth(), 20));

        String[] keys = names();
        String[] labels = new String[keys.length];
        for (int i = 0; i < keys.length; i++) labels[i] = nameLabel(keys[i]);
        nameField = addCycleButton(I18n.m_118938_("gui.dndsheets.roll_request.which"), keys, labels, nameIndex);

        dcBox = addField(I18n.m_118938_("gui.dndsheets.roll_request.dc"), dcText, 2);
        // The filter accepts only digits, and an empty string passes, so the box can still be
        // cleared.
        dcBox.m_94153_(s -> s.chars().allMatch(Character::isDigit));

        m_142416_(TomeButton.of(targetLabel(), b -> {
            store();
            if (targets.equals("near")) {
                // Pick a player from the list instead of typing a name.
                PlayerPickerScreen.open(Component.m_237115_("gui.dndsheets.roll_request.pick"), uuid -> {
                    targets = uuid;
                    PlayerInfo info = Minecraft.m_91087_().m_91403_() == null ? null
                            : Minecraft.m_91087_().m_91403_().m_104949_(UUID.fromString(uuid));
                    // When the player is not in the connection's player list, the first 8
                    // characters of the UUID serve as the label.
                    targetName = info == null ? uuid.substring(0, 8) : info.m_105312_().getName();
                    // Returning to this screen builds the form again, so the button then shows the
                    // picked name.
                    Minecraft.m_91087_().m_91152_(this);
                });
            } else {
                targets = "near";
                m_232761_();
            }
        }, left, nextRowY(), formWidth(), 20));
    }

    private void store() {
        if (dcBox != null) dcText = dcBox.m_94155_();
        // Maps the chosen key back to its position in the current type's list.
        if (nameField != null) nameIndex = Arrays.asList(names()).indexOf(nameField.value());
    }

    private Component typeLabel() {
        return Component.m_237110_("gui.dndsheets.roll_request.type",
                Component.m_237115_("gui.dndsheets.roll_request.type." + TYPES[type]));
    }

    private Component targetLabel() {
        return targets.equals("near")
                ? Component.m_237115_("gui.dndsheets.roll_request.near")
                : Component.m_237110_("gui.dndsheets.roll_request.one", targetName);
    }

    @Override
    protected void onConfirm() {
        store();
        // A blank DC is sent as "-" so the command always has the same number of words.
        String dc = dcText.isBlank() ? "-" : dcText.trim();
        if (Minecraft.m_91087_().f_91074_ != null) {
            // For example, a save on dex with DC 15 for nearby players sends "dnd rollrequest save
            // dex 15 near".
            Minecraft.m_91087_().f_91074_.f_108617_.m_246623_(
                    "dnd rollrequest " + TYPES[type] + " " + names()[nameIndex] + " " + dc + " " + targets);
        }
    }
}
