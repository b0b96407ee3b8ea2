/*
 * Shows the player's onboarding milestones as a clickable checklist, built by buildRows from the
 * milestones visible to the current role and grouped under a header each time the role changes.
 * Completion flags, the DM flag and a sync version all come from OnboardingClient: init records
 * that version and each tick compares it, rebuilding the widgets once a new sync has arrived. When
 * no milestone is pending, contentTop shifts the rows down to make room for a completion line that
 * render draws. Clicking a row runs the milestone's registered action or opens its help entry, and
 * a final row asks for confirmation before sending a reset.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.compat.PatchouliCompat;
import net.veldavia.dndsheets.network.OnboardingMessage;
import net.veldavia.dndsheets.onboarding.OnboardingMilestones;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The guided journey screen: an ordered checklist of milestones, grouped by
 * role. Completion is read-only here and comes from the synced client state.
 */
public class OnboardingPathScreen extends ListPickerScreen {
    /** Height reserved for the completion banner above the rows. */
    private static final int CONGRATS_BAND = 12;

    @Override
    protected String helpEntry() {
        return "dndsheets:first_steps/path";
    }

    /** The sync generation at the last layout - the refresh trigger. */
    private int seenVersion = -1;

    /**
     * Private, so instances are only created through open.
     */
    private OnboardingPathScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.onboarding.path.title"), parent);
    }

    public static void open(Screen parent) {
        Minecraft.m_91087_().m_91152_(new OnboardingPathScreen(parent));
    }

    /* Menu label with the count of completed visible milestones. */
    public static Component menuLabel() {
        // Counts only milestones visible for the current role, so with 3 of 5 visible milestones
        // done the label receives the arguments 3 and 5.
        List<OnboardingMilestones.Milestone> visible =
                OnboardingMilestones.visibleFor(OnboardingClient.isDm());
        long done = visible.stream()
                .filter(milestone -> OnboardingClient.isDone(milestone.id())).count();
        return Component.m_237110_(
                "gui.dndsheets.onboarding.path.menu", new Object[]{done, visible.size()});
    }

    private static boolean complete() {
        // Checked on every call rather than cached, so the row offset and the banner both follow
        // the latest sync.
        return OnboardingClient.nextPending() == null;
    }

    /* Remember which sync generation this layout was built from. */
    @Override
    protected void m_7856_() {
        // Recorded before the superclass builds the rows, so a sync that lands during or after the
        // layout leaves a mismatch and triggers one more rebuild on the next tick.
        seenVersion = OnboardingClient.version();
        super.m_7856_();
    }

    /** When a sync lands mid-screen, rebuild the rows so checkmarks and the
     * congrats banner show live. */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // Any difference triggers a rebuild, not only an increase; the rebuild runs init again,
        // which stores the new version, so each sync causes one rebuild.
        if (seenVersion != OnboardingClient.version()) {
            m_232761_();
        }
    }

    @Override
    protected int contentTop() {
        // When complete, the 12-pixel band pushes the rows down, while render places the banner at
        // the unshifted super.contentTop() + 2.
        return super.contentTop() + (complete() ? CONGRATS_BAND : 0);
    }

    @Override
    protected void buildRows() {
        // section starts null so the first milestone always opens a header; after that, a header
        // is added whenever a milestone's role differs from the previous one.
        OnboardingMilestones.Role section = null;
        for (OnboardingMilestones.Milestone milestone
                : OnboardingMilestones.visibleFor(OnboardingClient.isDm())) {
            if (milestone.role() != section) {
                section = milestone.role();
                addHeader(Component.m_237115_(
                        "gui.dndsheets.onboarding.path.role_"
                                + section.name().toLowerCase(Locale.ROOT)));
            }
            boolean done = OnboardingClient.isDone(milestone.id());
            // withColor takes only RGB, so the alpha byte of the mark colour is masked off with
            // 0xFFFFFF; done entries also get their title in a fixed separate colour.
            int mark = done ? 0xFF7FD68F : GuiStyle.MUTED;
            Component label = Component.m_237113_(done ? "\u2714 " : "\u25cb ")
                    .m_130938_(style -> style.m_178520_(mark & 0xFFFFFF))
                    .m_7220_(done
                            ? Component.m_237115_(
                                    milestone.titleKey()).m_130938_(style -> style.m_178520_(0x767B88))
                            : Component.m_237115_(milestone.titleKey()));
            // The lambda captures this iteration's milestone, so each row runs its own entry, and
            // its hint text becomes the row's tooltip.
            addRow(label, button -> run(milestone))
                    .m_257544_(Tooltip.m_257550_(Component.m_237115_(milestone.hintKey())));
        }
        // Always the last row; RESET is sent only after ConfirmScreen accepts, and nothing here
        // clears the checkmarks directly, since they change through the version check in tick.
        addRow(Component.m_237115_("gui.dndsheets.onboarding.path.reset"),
                button -> ConfirmScreen.ask(
                        Component.m_237115_("gui.dndsheets.onboarding.path.reset_what"),
                        () -> OnboardingClient.send(
                                OnboardingMessage.Action.RESET, "")));
    }

    /** Registered milestone action wins; otherwise show the milestone's
     * help entry. */
    private void run(OnboardingMilestones.Milestone milestone) {
        Consumer<Screen> action = OnboardingClient.action(milestone.id());
        // The registered action receives this screen; with neither an action nor a help entry, the
        // click does nothing.
        if (action != null) {
            action.accept(this);
        } else if (!milestone.helpEntry().isEmpty()) {
            PatchouliCompat.openEntry(milestone.helpEntry());
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        // Drawn after super so it sits on top of the list, inside the gap that contentTop
        // reserved.
        if (complete()) {
            guiGraphics.m_280653_(f_96547_,
                    Component.m_237115_("gui.dndsheets.onboarding.path.complete"),
                    f_96543_ / 2, super.contentTop() + 2, GuiStyle.GOLD);
        }
    }
}
