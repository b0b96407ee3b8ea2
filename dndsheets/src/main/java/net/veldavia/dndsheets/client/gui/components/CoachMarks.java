package net.veldavia.dndsheets.client.gui.components;

import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.ClientConfig;
import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.client.TurnHudState;
import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Spotlight walkthrough — an outline ring around a target widget plus a balloon with wrapped
 * copy, Next/Skip buttons, and an {@code n/total} counter.
 *
 * <p>Wiring: create through {@link #startIf}, route mouse clicks to {@link #mouseClicked} and
 * key presses to {@link #keyPressed} first (both consume while active), and render it last.
 * Finishing, skipping and Esc all mark the walkthrough as seen via {@link OnboardingClient}.
 */
public final class CoachMarks {

    /** A target rectangle in screen pixels. */
    public record Rect(int x, int y, int w, int h) {
        public static Rect of(AbstractWidget widget) {
            return new Rect(widget.m_252754_(), widget.m_252907_(), widget.m_5711_(), widget.m_93694_());
        }
    }

    /** One spotlight stop: the live target rect (re-read every frame) and its text. */
    public record Step(Supplier<Rect> target, Component text) {}

    private static final int BALLOON_WIDTH = 200, PAD = 6, BUTTON_H = 16;

    private final List<Step> steps;
    private final String seenId;
    private int index;

    private final TomeButton next, skip;

    private CoachMarks(String seenId, List<Step> steps) {
        this.seenId = seenId;
        this.steps = steps;
        // The Next label is left empty here; render sets it each frame.
        this.next = TomeButton.of(Component.m_237119_(), b -> advance(), 0, 0, 60, BUTTON_H);
        this.skip = TomeButton.of(Component.m_237115_("gui.dndsheets.coach.skip"),
                b -> finish(), 0, 0, 60, BUTTON_H);
    }

    /**
     * Returns a fresh walkthrough, or {@code null} when there is nothing to show: no steps, the
     * id already marked, onboarding hints disabled, or a turn HUD active.
     */
    @Nullable
    public static CoachMarks startIf(String seenId, List<Step> steps) {
        // Callers must handle null. Each check returns before any walkthrough is built.
        if (steps.isEmpty() || OnboardingClient.isDone(seenId)) return null;
        if (!ClientConfig.showOnboardingHints()) return null;
        // No walkthrough while a turn is running.
        if (TurnHudState.active()) return null;
        return new CoachMarks(seenId, steps);
    }

    public boolean active() {
        // finish() pushes index to steps.size(), so a finished walkthrough stays inactive.
        return index < steps.size();
    }

    private void advance() {
        // Next on the last step finishes and marks the id as seen.
        if (++index >= steps.size()) {
            finish();
        }
    }

    /** Marks done and ends the sequence — Next-on-last, Skip, and Esc all land here. */
    private void finish() {
        index = steps.size();
        OnboardingClient.mark(seenId);
    }

    /** Draw the ring + balloon. Call last in the screen's render; drawn at z 400 to sit above
     *  the widget tree. */
    public void render(GuiGraphics g, Font font, int screenW, int screenH,
                       int mouseX, int mouseY, float partialTicks) {
        if (!active()) return;
        Step step = steps.get(index);
        // Re-read every frame, so the ring follows a widget that moves.
        Rect t = step.target().get();

        g.m_280168_().m_85836_();
        // The push here is popped at the end of render. Both must stay paired or later drawing
        // keeps the z offset.
        g.m_280168_().m_252880_(0, 0, 400);

        // Ring: an outline just outside the target.
        g.m_280637_(t.x() - 2, t.y() - 2, t.w() + 4, t.h() + 4, GuiStyle.GOLD);

        // Balloon: placed below the target when room allows.
        int w = Math.min(BALLOON_WIDTH, screenW - 16);
        List<FormattedCharSequence> lines = font.m_92923_(step.text(), w - PAD * 2);
        // Each line is 10 px, plus a 4 px gap above the button row. Example: 3 lines give 6 + 30 +
        // 4 + 16 + 6 = 62.
        int h = PAD + lines.size() * 10 + 4 + BUTTON_H + PAD;
        // Centred under the target and clamped 8 px from both screen edges. w is at most screenW -
        // 16, so it always fits.
        int x = Math.max(8, Math.min(t.x() + t.w() / 2 - w / 2, screenW - 8 - w));
        // Below is used only when the balloon would end at least 4 px above the screen bottom.
        int y = t.y() + t.h() + 6 + h <= screenH - 4
                ? t.y() + t.h() + 6
                : Math.max(4, t.y() - 6 - h);  // flip above, clamped into the screen
        GuiStyle.inset(g, x, y, x + w, y + h);

        for (int i = 0; i < lines.size(); i++) {
            g.m_280649_(font, lines.get(i), x + PAD, y + PAD + i * 10, GuiStyle.TEXT, false);
        }

        // Counter + buttons share the button row: Next hugs the right edge, Skip sits beside it.
        int by = y + h - PAD - BUTTON_H;
        g.m_280056_(font, (index + 1) + "/" + steps.size(), x + PAD, by + 4, GuiStyle.MUTED, false);
        next.m_93666_(Component.m_237115_(index == steps.size() - 1
                ? "gui.dndsheets.coach.done" : "gui.dndsheets.coach.next"));
        // Button widths follow their labels, never below 60 px.
        next.m_93674_(Math.max(60, font.m_92852_(next.m_6035_()) + 16));
        skip.m_93674_(Math.max(60, font.m_92852_(skip.m_6035_()) + 16));
        // Next is placed first, because Skip is positioned 4 px to its left.
        next.m_264152_(x + w - PAD - next.m_5711_(), by);
        skip.m_264152_(next.m_252754_() - 4 - skip.m_5711_(), by);
        // On the last step Skip is hidden: Next finishes.
        skip.f_93624_ = index < steps.size() - 1;
        skip.m_88315_(g, mouseX, mouseY, partialTicks);
        next.m_88315_(g, mouseX, mouseY, partialTicks);

        g.m_280168_().m_85849_();
    }

    /** While active, every click is consumed; only the balloon's buttons react to it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active()) return false;
        // Next is tried first. Skip is tried only while visible, since it is hidden on the last
        // step. Clicks anywhere, hit or not, are consumed.
        if (!next.m_6375_(mouseX, mouseY, button) && skip.f_93624_) skip.m_6375_(mouseX, mouseY, button);
        return true;
    }

    public boolean keyPressed(int keyCode) {
        if (!active()) return false;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) finish();                                            // Esc
        else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) advance();  // Enter / KP_Enter
        // Every key is consumed while active, matched or not.
        return true;  // captive while running
    }
}
