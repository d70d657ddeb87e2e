/*
 * Starts the client once for all tests, with only the older adcaster.json in the config folder.
 * One test checks that the old file's values are taken over and saved as foxys_textsender.json.
 * The other checks that the textsender command opens the screen only after three ticks with no
 * screen open. It also checks that running the command while the screen is open changes nothing.
 */
package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

class StartTest {
    @TempDir
    static Path gameDirectory;
    static Minecraft client;

    @BeforeAll
    static void startWithLegacyConfig() throws Exception {
        Files.createDirectories(gameDirectory.resolve("config"));
        Files.writeString(gameDirectory.resolve("config/adcaster.json"), "{\"message\": \"&cHallo\", \"delayMinutes\": 15}");
        client = Game.start(gameDirectory);
    }

    @Test
    void startLoadsTheLegacyConfigAndWritesTheNewOne() throws Exception {
        assertEquals("&cHallo", TextsenderManager.INSTANCE.getMessage());
        assertEquals(15, TextsenderManager.INSTANCE.getDelayMinutes());
        String saved = Files.readString(gameDirectory.resolve("config/foxys_textsender.json"));
        // Passing saved as the message shows the whole file if the check fails.
        assertTrue(saved.contains("\"message\": \"&cHallo\""), saved);
    }

    @Test
    void textsenderOpensOneScreenThreeUnpausedTicksLater() {
        Screen pause = new Screen(Component.literal("Pause")) { };
        client.setScreen(pause);
        client.commandDispatcher.execute("textsender", null);
        // Five ticks under the pause screen do not open the mod's screen.
        Game.tick(client, 5);
        assertSame(pause, client.screen);

        client.setScreen(null);
        // Only ticks with no screen open count: two are not enough, and the third opens the
        // screen.
        Game.tick(client, 2);
        assertNull(client.screen);
        client.tick();
        Screen opened = assertInstanceOf(TextsenderScreen.class, client.screen);
        assertEquals("Jaspers Textsender", opened.title.getString());

        // Running the command again while the screen is open neither replaces nor reopens it
        // within three ticks.
        client.commandDispatcher.execute("textsender", null);
        Game.tick(client, 3);
        assertSame(opened, client.screen);
    }
}
