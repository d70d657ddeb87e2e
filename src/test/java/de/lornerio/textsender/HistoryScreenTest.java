/*
 * Checks the history screen against a history file written before start, holding twelve valid
 * entries, one unreadable line and one line that repeats id 3. The test opens the screen from the
 * main screen and checks the warning about damaged entries and paging by ten rows. It then checks
 * a search that ignores case, selecting a row, and copying the selected text back into the main
 * screen. That copy also switches sending off and writes the config.
 */
package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

class HistoryScreenTest {
    @TempDir
    Path gameDirectory;

    /**
     * Row buttons are told apart from paging and other buttons by the " | " in their label.
     */
    static List<String> rows(Screen screen) {
        return Game.widgets(screen, Button.class).stream()
                .map(button -> button.getMessage().getString()).filter(label -> label.contains(" | ")).toList();
    }

    @Test
    void savedHistoryIsListedSearchedPagedAndLoadedIntoTheText() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Entry i has id i and is stamped i seconds, so entry 12 is the newest and is listed
            // first.
            lines.add("{\"id\":\"" + i + "\",\"message\":\"Rote &lNachricht " + i + "\",\"sentAtEpochMillis\":" + i * 1000 + "}");
        }
        lines.add("{kaputt");
        // This line repeats id 3, yet the button still reads 12 and the warning counts only the
        // broken line, so it is neither listed nor counted as damaged.
        lines.add("{\"id\":\"3\",\"message\":\"doppelt\",\"sentAtEpochMillis\":0}");
        Files.createDirectories(gameDirectory.resolve("config"));
        Files.write(gameDirectory.resolve("config/foxys_textsender_history.jsonl"), lines);

        Minecraft client = Game.start(gameDirectory, "textsender");
        Screen main = client.screen;
        Game.press(main, "Verlauf (12)");
        Screen history = assertInstanceOf(MessageHistoryScreen.class, client.screen);
        assertEquals("Gesendete Nachrichten", history.title.getString());
        assertTrue(Game.drawnText(history).anyMatch("1 beschädigte Einträge konnten nicht gelesen werden."::equals));
        // Ten rows per page: twelve entries give 10 here and 2 on the next page, with back
        // disabled on the first page and next disabled on the last.
        assertEquals(10, rows(history).size());
        assertTrue(rows(history).get(0).endsWith("| Rote &lNachricht 12"));
        assertFalse(Game.button(history, "< Zurück").active);
        Game.press(history, "Weiter >");
        assertEquals(2, rows(history).size());
        assertTrue(rows(history).get(1).endsWith("| Rote &lNachricht 1"));
        assertFalse(Game.button(history, "Weiter >").active);
        Game.press(history, "< Zurück");
        assertEquals(10, rows(history).size());

        Game.editBoxes(history).get(0).setValue("gibt es nicht");
        assertTrue(Game.drawnText(history).anyMatch("Keine passende Nachricht gefunden."::equals));
        // The search ignores case and the &l code: "ROTE NACHRICHT 7" matches "Rote &lNachricht 7"
        // and no other entry.
        Game.editBoxes(history).get(0).setValue("ROTE NACHRICHT 7");
        assertEquals(1, rows(history).size());
        // Pressing a row selects it: its label gains a "> " prefix and its full text is drawn on
        // its own.
        Game.press(history, rows(history).get(0));
        assertTrue(rows(history).get(0).startsWith("> "));
        assertTrue(Game.drawnText(history).anyMatch("Rote &lNachricht 7"::equals));

        // Sending is switched on first so that the next step can show that taking over a text
        // turns it off.
        TextsenderManager.INSTANCE.setEnabled(true);
        Game.press(history, "In Text übernehmen");
        assertEquals(main, client.screen);
        assertEquals("Rote &lNachricht 7", Game.textField(main).getValue());
        assertFalse(TextsenderManager.INSTANCE.isEnabled());
        // Taking over the text saves the config at once, and the file now holds that text.
        assertTrue(Files.readString(gameDirectory.resolve("config/foxys_textsender.json")).contains("Rote &lNachricht 7"));

        // The button still reads 12 because nothing was sent; the back button returns to the very
        // same main screen object.
        Game.press(main, "Verlauf (12)");
        Game.press(client.screen, "Zurück zum Textsender");
        assertEquals(main, client.screen);
    }
}
