/*
 * Follows one text from the main screen into chat and into the history file. Sending is started
 * once from the main screen and once while the history screen is open.
 */
package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

class SendingTest {
    @TempDir
    Path gameDirectory;

    @Test
    void enabledTextIsSentOnTheNextTickWhileEitherScreenIsOpenAndRecorded() throws Exception {
        Minecraft client = Game.start(gameDirectory, "textsender");
        Screen screen = client.screen;
        List<String> chat = client.getConnection().sentChat;
        // With an empty history the button reads "Verlauf (0)", and the history screen shows its
        // empty message.
        Game.press(screen, "Verlauf (0)");
        assertTrue(Game.drawnText(client.screen).anyMatch("Noch keine Nachrichten mit dieser Version gesendet."::equals));
        Game.press(client.screen, "Zurück zum Textsender");

        // The line break is sent as a space, so "Hallo\nWelt" arrives in chat as "Hallo Welt".
        Game.textField(screen).setValue("Hallo\nWelt");
        Game.press(screen, "DEAKTIVIERT");
        // One tick after enabling is enough for the first send; the five ticks that follow send
        // nothing more because the delay has not passed.
        client.tick();
        assertEquals(List.of("Hallo Welt"), chat);
        Game.tick(client, 5);
        Game.press(screen, "AKTIVIERT");
        Game.tick(client, 5);
        assertEquals(1, chat.size());

        Game.press(screen, "DEAKTIVIERT");
        Game.press(screen, "Verlauf (1)");
        Screen history = assertInstanceOf(MessageHistoryScreen.class, client.screen);
        // Switching on again sends on the next tick even with the history screen open, which then
        // lists both sends; the file holds one line per send.
        client.tick();
        assertEquals(List.of("Hallo Welt", "Hallo Welt"), chat);
        client.tick();
        assertEquals(2, Game.drawnText(history).filter(text -> text.endsWith("| Hallo Welt")).count());
        assertEquals(2, Files.readAllLines(gameDirectory.resolve("config/foxys_textsender_history.jsonl")).size());
    }
}
