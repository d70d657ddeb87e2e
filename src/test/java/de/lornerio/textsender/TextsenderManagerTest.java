/*
 * Tests TextsenderManager directly. Each test builds its own manager on a temporary config folder,
 * with a SendSchedule read from a hand-set nanosecond clock, so intervals are tested without
 * waiting. The tests cover reading and normalising the config file, normalising text from the GUI,
 * when a send is due, the daily time window and how long text is split into chat messages.
 */
package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextsenderManagerTest {
    @TempDir
    Path configDirectory;
    /**
     * Starts at 0 and only moves when a test adds to it, in nanoseconds.
     */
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
        // A delay of 0 falls back to 30, an impossible start time to 00:00 and an unreadable end
        // time to 23:59, while key code 260 is kept.
        assertEquals(30, loaded.getDelayMinutes());
        assertEquals("00:00", loaded.getStartTime());
        assertEquals("23:59", loaded.getEndTime());
        assertEquals(260, loaded.getToggleKeyCode());

        // A cut-off file is ignored as a whole: the message stays empty and the delay stays at 30.
        Files.writeString(configDirectory.resolve("foxys_textsender.json"), "{\"message\": ");
        TextsenderManager broken = manager();
        broken.loadConfig();
        assertEquals("", broken.getMessage());
        assertEquals(30, broken.getDelayMinutes());
    }

    @Test
    void settingsFromGuiReadEscapedAmpersandsAndCutTheText() {
        TextsenderManager settings = manager();
        // Leading spaces are trimmed and the escape becomes &, then the text is cut to 256
        // characters, just as when loading.
        settings.updateSettingsFromGui("  \\u0026a" + "x".repeat(300), 30, "00:00", "23:59");
        assertEquals("&a" + "x".repeat(254), settings.getMessage());
    }

    @Test
    void sendIsDueAtOnceThenAfterEachIntervalAndAfterSwitching() {
        TextsenderManager sender = manager();
        List<String> chat = new ArrayList<>();
        LocalTime noon = LocalTime.NOON;
        sender.updateSettingsFromGui("Hallo", 5, "00:00", "23:59");
        // Nothing is sent while disabled; once enabled, the first check sends at once.
        assertFalse(sender.sendIfDue(noon, chat::add));
        sender.setEnabled(true);
        assertTrue(sender.sendIfDue(noon, chat::add));
        // One nanosecond short of the five-minute delay is not due, while exactly five minutes is.
        clock.addAndGet(TimeUnit.MINUTES.toNanos(5) - 1);
        assertFalse(sender.sendIfDue(noon, chat::add));
        clock.incrementAndGet();
        assertTrue(sender.sendIfDue(noon, chat::add));

        clock.addAndGet(TimeUnit.MINUTES.toNanos(4));
        // Changing the delay counts the new delay from the change: the last send was 6 minutes
        // earlier, well past 2, yet 2 minutes less 1 ns after the change nothing is due.
        sender.updateSettingsFromGui("Hallo", 2, "00:00", "23:59");
        clock.addAndGet(TimeUnit.MINUTES.toNanos(2) - 1);
        assertFalse(sender.sendIfDue(noon, chat::add));
        sender.setEnabled(false);
        // Switching off and on again makes the next check send at once.
        sender.setEnabled(true);
        assertTrue(sender.sendIfDue(noon, chat::add));
        sender.setEnabled(false);
        sender.setEnabled(true);
        // A text of only spaces is not sent, even right after switching on, so chat ends with
        // three sends.
        sender.updateSettingsFromGui(" ", 2, "00:00", "23:59");
        assertFalse(sender.sendIfDue(noon, chat::add));
        assertEquals(List.of("Hallo", "Hallo", "Hallo"), chat);
    }

    @Test
    void timeWindowLimitsSendingAlsoOverMidnight() {
        TextsenderManager sender = manager();
        // The window includes its end, so 20:00 sends within 08:00 to 20:00. A start later than
        // the end wraps past midnight, so 22:00 to 02:00 covers 23:00 and 01:30 but not 12:00.
        // Equal start and end allow the whole day.
        sender.setTimeWindowEnabled(true);
        String[][] cases = {
            {"08:00", "20:00", "07:59", "false"},
            {"08:00", "20:00", "20:00", "true"},
            {"22:00", "02:00", "12:00", "false"},
            {"22:00", "02:00", "01:30", "true"},
            {"22:00", "02:00", "23:00", "true"},
            {"10:00", "10:00", "03:00", "true"},
        };
        for (String[] window : cases) {
            sender.updateSettingsFromGui("Hallo", 30, window[0], window[1]);
            // Switching off and on before each case makes a send due at once, so only the window
            // decides.
            sender.setEnabled(false);
            sender.setEnabled(true);
            boolean sent = sender.sendIfDue(LocalTime.parse(window[2]), message -> { });
            assertEquals(Boolean.parseBoolean(window[3]), sent, String.join(" ", window));
        }
    }

    @Test
    void longTextIsFlattenedAndSentInPiecesSplitAtSpaces() {
        TextsenderManager sender = manager();
        List<String> chat = new ArrayList<>();
        // Line breaks become spaces, giving 50 four-letter words in 249 characters, and one check
        // sends every piece.
        String words = "wort\n".repeat(50).trim();
        sender.updateSettingsFromGui(words, 30, "00:00", "23:59");
        sender.setEnabled(true);
        sender.sendIfDue(LocalTime.NOON, chat::add);
        // Pieces hold at most 240 characters: 48 words take 239, and a 49th would make 244, so it
        // starts the next piece.
        assertEquals(List.of("wort ".repeat(48).trim(), "wort wort"), chat);

        chat.clear();
        sender.updateSettingsFromGui("x".repeat(256), 30, "00:00", "23:59");
        sender.setEnabled(false);
        sender.setEnabled(true);
        sender.sendIfDue(LocalTime.NOON, chat::add);
        // With no space to split at, the text is cut hard at 240, which leaves 16 characters for
        // the second piece.
        assertEquals(List.of("x".repeat(240), "x".repeat(16)), chat);
    }
}
