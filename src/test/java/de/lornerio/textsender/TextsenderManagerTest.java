package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextsenderManagerTest {
    @TempDir
    Path configDirectory;
    final AtomicLong clock = new AtomicLong();

    TextsenderManager manager() {
        return new TextsenderManager(configDirectory, new SendSchedule(clock::get));
    }

    @Test
    void loadedConfigIsNormalisedAndBrokenJsonIgnored() throws Exception {
        Files.writeString(configDirectory.resolve("foxys_textsender.json"), "{\"message\": \"\\\\u0026c" + "x".repeat(300)
                + "\", \"delayMinutes\": 0, \"startTime\": \"25:00\", \"endTime\": \"abc\", \"toggleKeyCode\": 260}");
        TextsenderManager loaded = manager();
        loaded.loadConfig();
        assertEquals("&c" + "x".repeat(254), loaded.getMessage());
        assertEquals(30, loaded.getDelayMinutes());
        assertEquals("00:00", loaded.getStartTime());
        assertEquals("23:59", loaded.getEndTime());
        assertEquals(260, loaded.getToggleKeyCode());

        Files.writeString(configDirectory.resolve("foxys_textsender.json"), "{\"message\": ");
        TextsenderManager broken = manager();
        broken.loadConfig();
        assertEquals("", broken.getMessage());
        assertEquals(30, broken.getDelayMinutes());
    }

    @Test
    void settingsFromGuiReadEscapedAmpersandsAndCutTheText() {
        TextsenderManager settings = manager();
        settings.updateSettingsFromGui("  \\u0026a" + "x".repeat(300), 30, "00:00", "23:59");
        assertEquals("&a" + "x".repeat(254), settings.getMessage());
    }
}
