/*
 * Drives the main textsender screen of one client started once, against the shared
 * TextsenderManager.INSTANCE. Settings carry over between tests, so each test sets what it relies
 * on. open() runs the command again when an earlier test closed the screen. The tests cover typed
 * settings being applied and saved, the status and time-window buttons, and binding and using the
 * toggle key. They also cover the format code buttons and the styled preview.
 */
package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

class TextsenderScreenTest {
    @TempDir
    static Path gameDirectory;
    static Minecraft client;
    /**
     * This is the singleton the mod itself uses, so changes persist across tests and into the
     * saved config.
     */
    static final TextsenderManager MANAGER = TextsenderManager.INSTANCE;

    @BeforeAll
    static void start() throws Exception {
        client = Game.start(gameDirectory);
    }

    static Screen open() {
        // Runs the command only when the screen is not already showing, then waits the three ticks
        // the command needs before the screen appears.
        if (!(client.screen instanceof TextsenderScreen)) {
            client.commandDispatcher.execute("textsender", null);
            Game.tick(client, 3);
        }
        return client.screen;
    }

    static String savedConfig() throws Exception {
        return Files.readString(gameDirectory.resolve("config/foxys_textsender.json"));
    }

    @Test
    void typedSettingsApplyAndAreSavedOnCloseAndEscape() throws Exception {
        Screen screen = open();
        // Edit boxes in screen order: delay in minutes, window start, window end.
        List<EditBox> fields = Game.editBoxes(screen);
        Game.textField(screen).setValue("Hallo Welt");
        fields.get(0).setValue("12");
        fields.get(1).setValue("22:00");
        fields.get(2).setValue("02:00");
        // Invalid input such as "abc", "0" or "25:00" is not applied, so the manager keeps the
        // last valid values 12 and 22:00.
        fields.get(0).setValue("abc");
        fields.get(0).setValue("0");
        fields.get(1).setValue("25:00");
        assertEquals("Hallo Welt", MANAGER.getMessage());
        assertEquals(12, MANAGER.getDelayMinutes());
        assertEquals("22:00", MANAGER.getStartTime());
        assertEquals("02:00", MANAGER.getEndTime());

        // Saving writes the file and leaves no screen open.
        Game.press(screen, "Speichern & Schließen");
        assertNull(client.screen);
        assertTrue(savedConfig().contains("\"delayMinutes\": 12"), savedConfig());

        // Reopening fills the fields from the manager, so the values typed earlier come back.
        screen = open();
        fields = Game.editBoxes(screen);
        assertEquals(List.of("12", "22:00", "02:00"), fields.stream().map(EditBox::getValue).toList());
        assertEquals("Hallo Welt", Game.textField(screen).getValue());
        fields.get(0).setValue("7");
        // Escape saves as well, so the 7 typed just before it reaches the file.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
        assertNull(client.screen);
        assertTrue(savedConfig().contains("\"delayMinutes\": 7"), savedConfig());
    }

    @Test
    void statusAndTimeWindowButtonsSwitch() throws Exception {
        // Both switches are reset first because other tests share the manager.
        MANAGER.setEnabled(false);
        MANAGER.setTimeWindowEnabled(false);
        Screen screen = open();
        Game.press(screen, "DEAKTIVIERT");
        assertTrue(MANAGER.isEnabled());
        Game.press(screen, "AKTIVIERT");
        assertFalse(MANAGER.isEnabled());
        // Only checks that the label went back to DEAKTIVIERT; button() fails the test if it did
        // not.
        Game.button(screen, "DEAKTIVIERT");

        Game.press(screen, "Zeitfenster: AUS");
        assertTrue(MANAGER.isTimeWindowEnabled());
        // Switching the time window saves the config at once.
        assertTrue(savedConfig().contains("\"timeWindowEnabled\": true"), savedConfig());
        Game.press(screen, "Zeitfenster: AN");
        assertFalse(MANAGER.isTimeWindowEnabled());
    }

    @Test
    void toggleKeyIsBoundAndSwitchesSendingWithNoScreenOpen() {
        MANAGER.setEnabled(false);
        Screen screen = open();
        // Clears any binding left by another test so that the key button starts at "nicht
        // gesetzt".
        Game.press(screen, "Belegung löschen");
        Button key = Game.button(screen, "Toggle-Taste: nicht gesetzt");
        key.onPress();
        assertEquals("Taste drücken...", key.getMessage().getString());
        // Escape while the button waits for a key cancels the binding and restores the old label.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
        assertEquals("Toggle-Taste: nicht gesetzt", key.getMessage().getString());
        key.onPress();
        // F5 is shown by its key name, and pressing the button again waits for a new key.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_F5));
        assertEquals("Toggle-Taste: F5", key.getMessage().getString());
        key.onPress();
        // INSERT is also held in the window's key state, as if the player kept holding it after
        // binding.
        client.getWindow().setKeyDown(GLFW.GLFW_KEY_INSERT, true);
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_INSERT));
        assertEquals("Toggle-Taste: Einfügen", key.getMessage().getString());

        screen.onClose();
        // The first tick after closing does not toggle, although INSERT is still held, so the
        // press used for binding does not switch sending.
        client.tick();
        assertFalse(MANAGER.isEnabled());
        List<String> shown = List.of();
        // Each round releases the key for one tick and then holds it for two. Sending toggles once
        // per press, not once per tick held, and each toggle adds exactly one system message with
        // the new state.
        for (String expected : List.of("§aFoxys Textsender aktiviert.", "§cFoxys Textsender deaktiviert.")) {
            client.getWindow().setKeyDown(GLFW.GLFW_KEY_INSERT, false);
            client.tick();
            client.getWindow().setKeyDown(GLFW.GLFW_KEY_INSERT, true);
            Game.tick(client, 2);
            shown = client.player.systemMessages.stream().map(Component::getString).toList();
            assertEquals(expected, shown.get(shown.size() - 1));
        }
        assertEquals(2, shown.size());
    }

    @Test
    void codeButtonsAppendTheirCodesWithinTheLimit() {
        Screen screen = open();
        MultiLineEditBox text = Game.textField(screen);
        text.setValue("");
        // Pressing every button whose label starts with & appends its code in screen order, and
        // the text goes straight to the manager.
        Game.widgets(screen, Button.class).stream()
                .filter(button -> button.getMessage().getString().startsWith("&"))
                .forEach(Button::onPress);
        assertEquals("&1&2&3&4&5&6&7&8&9&a&b&c&d&e&f&l&o&n&m&r", text.getValue());
        assertEquals(text.getValue(), MANAGER.getMessage());

        // Adding the two characters of &l to 255 would pass the 256 limit, so the code is not
        // added at all.
        text.setValue("x".repeat(255));
        Game.press(screen, "&l  Fett");
        assertEquals("x".repeat(255), text.getValue());
    }

    @Test
    void previewDrawsTheTextWithItsStyles() {
        Screen screen = open();
        MultiLineEditBox text = Game.textField(screen);
        // Each & code starts a new styled part; &9 after &l shows that a colour code drops bold,
        // and &r clears everything.
        text.setValue("&cRot &lfett &9blau &rnormal");
        Game.press(screen, "Vorschau anzeigen");
        // The preview is found among the drawn components by its plain text, with the codes
        // removed.
        MutableComponent preview = (MutableComponent) Game.render(screen).stream()
                .filter(drawn -> drawn.getString().equals("Rot fett blau normal"))
                .findFirst().orElseThrow();
        List<Style> styles = preview.getSiblings().stream().map(part -> ((MutableComponent) part).getStyle()).toList();
        assertEquals(List.of(
                new Style(ChatFormatting.RED, Set.of()),
                new Style(ChatFormatting.RED, Set.of(ChatFormatting.BOLD)),
                new Style(ChatFormatting.BLUE, Set.of()),
                Style.EMPTY), styles);

        // The preview follows the text as it changes: an empty text shows a placeholder, and
        // hiding the preview shows the not-yet-shown message.
        text.setValue("");
        assertTrue(Game.drawnText(screen).anyMatch("(Textfeld ist leer)"::equals));
        Game.press(screen, "Vorschau ausblenden");
        assertTrue(Game.drawnText(screen).anyMatch("Noch keine Vorschau angezeigt."::equals));
    }
}
