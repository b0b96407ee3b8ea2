/*
 * Shows a creature's actions as a list menu and sends the chosen one to the server as a
 * CreatureActionMessage. Each row goes through choose, which picks how the argument is gathered (a
 * free-text prompt, a player picker, the group flag, or nothing), optionally waits for a
 * confirmation, and then calls send. The group flag is shared state: the scope row flips it, and
 * choose reads it when an action goes out. TextPrompt is a one-field form that hands its trimmed
 * text back to choose's callback.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.veldavia.dndsheets.CreatureActions;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The menu of actions for a creature, as listed by {@link CreatureActions}.
 * Each row shows its cost and hit text; disabled rows show the reason.
 * A "one/group" toggle appears when any DM entry is listed.
 */
public class CreatureActionScreen extends ListPickerScreen {
    private final int entityId;
    private final List<CreatureActions.Entry> entries;
    /**
     * Scope flag, read only when an action is actually sent, so its value at that moment decides
     * the argument, not its value when the rows were built.
     */
    private boolean group = false;

    private CreatureActionScreen(int entityId, Component title, List<CreatureActions.Entry> entries, Screen parent) {
        super(title, parent);
        this.entityId = entityId;
        this.entries = entries;
    }

    /** Opens the menu with no parent screen. */
    public static void open(int entityId, Component title, List<CreatureActions.Entry> entries) {
        Minecraft.m_91087_().m_91152_(new CreatureActionScreen(entityId, title, entries, null));
    }

    @Override
    protected Component emptyMessage() {
        return Component.m_237115_("gui.dndsheets.creature.empty");
    }

    @Override
    protected void buildRows() {
        // The scope toggle is listed above every entry, and only if at least one id starts with
        // "dm."; pressing it flips the flag and relabels the same button in place.
        if (entries.stream().anyMatch(e -> e.id().startsWith("dm."))) {
            addRow(scopeLabel(), b -> {
                group = !group;
                b.m_93666_(scopeLabel());
            });
        }
        for (CreatureActions.Entry entry : entries) {
            Button row = addRow(rowLabel(entry), b -> choose(entry));
            // A disabled entry still gets a row so the player can see it, but the button is
            // switched off and the reason is also shown as its tooltip.
            if (entry.disabledReason() != null) {
                row.f_93623_ = false;
                row.m_257544_(Tooltip.m_257550_(entry.disabledReason()));
            }
        }
    }

    private Component scopeLabel() {
        return Component.m_237115_("gui.dndsheets.creature.scope." + (group ? "group" : "one"));
    }

    /** Label, cost, hit text and, if disabled, the reason. */
    private static Component rowLabel(CreatureActions.Entry entry) {
        MutableComponent label = entry.label().m_6881_();
        label.m_7220_(Component.m_237113_("  ")
                .m_7220_(Component.m_237115_("gui.dndsheets.creature.cost." + entry.cost()))
                .m_130940_(ChatFormatting.DARK_GRAY));
        if (!entry.hitText().isEmpty()) {
            label.m_7220_(Component.m_237113_("  " + entry.hitText()).m_130940_(ChatFormatting.GRAY));
        }
        if (entry.disabledReason() != null) {
            label.m_7220_(Component.m_237113_(" — ").m_7220_(entry.disabledReason()).m_130940_(ChatFormatting.RED));
        }
        return label;
    }

    private void choose(CreatureActions.Entry entry) {
        String id = entry.id();
        Runnable go;
        // The id prefix decides the argument: for example "dm.order.x" sends "group" in group mode
        // and an empty string otherwise, while plain ids always send an empty string.
        if (id.startsWith("rp:")) {
            // Free text: a one-field form whose text is sent as the argument.
            go = () -> Minecraft.m_91087_().m_91152_(new TextPrompt(entry.label(),
                    text -> send(id, text), this));
        } else if (id.equals("dm.target") || id.equals("dispo.set:companion")) {
            // Pick a player; for "dm.target" in group mode the arg gets a
            // "group|" prefix.
            go = () -> PlayerPickerScreen.open(entry.label(),
                    uuid -> send(id, group && id.equals("dm.target") ? "group|" + uuid : uuid));
        } else if (id.startsWith("dm.control.") || id.startsWith("dm.order.")) {
            go = () -> send(id, group ? "group" : "");
        } else {
            go = () -> send(id, "");
        }
        // The confirmation wraps the whole go step, so no prompt, picker or packet happens until
        // the player agrees.
        if (entry.confirm()) {
            ConfirmScreen.ask(Component.m_237115_("gui.dndsheets.creature.confirm_hostile"), go);
        } else {
            go.run();
        }
    }

    /**
     * Every path ends here, and the menu closes instead of returning to this screen, even when the
     * action was sent from the text prompt.
     */
    private void send(String id, String arg) {
        DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureActionMessage(entityId, id, arg));
        // This menu's job is done.
        Minecraft.m_91087_().m_91152_(null);
    }

    private static final class TextPrompt extends SmallFormScreen {
        private final Consumer<String> onConfirm;
        private EditBox box;

        TextPrompt(Component title, Consumer<String> onConfirm, Screen parent) {
            super(title, 1, parent);
            this.onConfirm = onConfirm;
        }

        @Override
        protected void buildForm() {
            box = addField(I18n.m_118938_("gui.dndsheets.creature.rp_text"), "", 512);
        }

        @Override
        protected void onConfirm() {
            // Leading and trailing spaces are trimmed off, so text made only of spaces is sent as
            // an empty string.
            onConfirm.accept(box.m_94155_().trim());
        }
    }
}
