/*
 * Checks that when saving fails, as it is expected to with this directory, the recorded text is
 * still found by a lower-case search and a session-only warning is set.
 */
package de.lornerio.textsender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SentMessageHistoryTest {
    @TempDir
    Path directory;

    @Test
    void unwritableHistoryKeepsTheEntryAndWarns() {
        SentMessageHistory history = new SentMessageHistory(() -> directory);
        history.recordSent("Hallo");
        assertEquals(1, history.search("hallo").size());
        assertEquals("Speichern fehlgeschlagen. Neue Texte sind bisher nur in dieser Sitzung verfügbar.", history.getWarning());
    }
}
