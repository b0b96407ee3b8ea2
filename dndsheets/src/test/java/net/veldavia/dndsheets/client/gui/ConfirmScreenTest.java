/*
 * Exercises ConfirmScreen.ask over a real client screen stack: each test opens a parent screen,
 * asks a question, answers it through the client's click or key input, and checks which screen is
 * current afterwards. The ran list records every action that actually ran, so it stays empty when
 * No or Escape is used.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.client.ClientSide;

import static org.junit.jupiter.api.Assertions.*;

/**
 * ConfirmScreen.ask over an open screen: Yes runs the action and brings that screen back, unless
 * the action set another screen (or closed it); No and Escape bring it back without running it.
 */
class ConfirmScreenTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> ran = new ArrayList<>();
    private Screen parent;

    @BeforeEach
    void openParent() {
        // Resetting before starting leaves no screen or state from an earlier test.
        ClientSide.reset();
        ClientSide.start(UUID.randomUUID(), "Alex", 0);
        // An anonymous subclass with no widgets, told apart from other screens only by reference,
        // which the assertSame checks rely on.
        parent = new Screen(Component.m_237113_("Parent")) { };
        Minecraft.m_91087_().m_91152_(parent);
    }

    private static Screen current() {
        return Minecraft.m_91087_().f_91080_;
    }

    /**
     * Looks up the button label through its translation key, so the test follows whatever text the
     * language file gives Yes and No; it fails if no button with that label was clicked.
     */
    private static void answer(String key) {
        assertTrue(ClientSide.click(Component.m_237115_(key).getString()), key);
    }

    @Test
    void yesRunsTheActionAndKeepsTheScreenItSets() {
        ConfirmScreen.ask(Component.m_237113_("Delete it?"), () -> ran.add("yes"));
        answer("gui.dndsheets.common.yes");
        assertEquals(List.of("yes"), ran);
        // The action left the screen alone, so Yes restored the parent.
        assertSame(parent, current());

        Screen next = new Screen(Component.m_237113_("Next")) { };
        ConfirmScreen.ask(Component.m_237113_("Go on?"), () -> Minecraft.m_91087_().m_91152_(next));
        answer("gui.dndsheets.common.yes");
        // Yes must not overwrite a screen that the action itself opened.
        assertSame(next, current());

        ConfirmScreen.ask(Component.m_237113_("Close?"), () -> Minecraft.m_91087_().m_91152_(null));
        answer("gui.dndsheets.common.yes");
        // Closing the screen inside the action is also kept: no screen is current after Yes.
        assertNull(current());
    }

    @Test
    void noAndEscapeReturnWithoutRunningTheAction() {
        ConfirmScreen.ask(Component.m_237113_("Delete it?"), () -> ran.add("yes"));
        answer("gui.dndsheets.common.no");
        assertSame(parent, current());

        ConfirmScreen.ask(Component.m_237113_("Delete it?"), () -> ran.add("yes"));
        // Escape reports the key as handled and behaves like No.
        assertTrue(ClientSide.key("escape"));
        assertSame(parent, current());
        assertTrue(ran.isEmpty());
    }
}
