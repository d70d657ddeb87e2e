/*
 * Sent-message history kept in memory and backed by a JSON-lines file. The file is read once,
 * lazily, by the first call that needs it. Each recorded message goes into both the in-memory list
 * and a pending queue, and the queue is appended to the file right away. Entries that fail to save
 * stay pending and are written again by the next flush. search returns matches newest first, and
 * getWarning turns the load and write status into one message.
 */
package de.lornerio.textsender;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public final class SentMessageHistory {
    public static final String FILE_NAME = "foxys_textsender_history.jsonl";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public record Entry(String id, String message, long sentAtEpochMillis) {}

    /**
     * Evaluated on every load and flush, so the file location is looked up at call time.
     */
    private final Supplier<Path> path;
    private final LongSupplier clock;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Entries not yet written to disk; cleared only after a successful write and force.
     */
    private final List<Entry> pending = new ArrayList<>();
    private boolean loaded;
    private boolean loadFailed;
    private boolean writeFailed;
    private int damagedLines;

    SentMessageHistory(Supplier<Path> path) {
        this(path, System::currentTimeMillis);
    }

    SentMessageHistory(Supplier<Path> path, LongSupplier clock) {
        this.path = path;
        this.clock = clock;
    }

    public void load() {
        if (this.loaded) return;
        // Set before reading, so a failed or partial read is never repeated, and entries read
        // before the failure stay in the list.
        this.loaded = true;
        Path source = this.path.get();
        // A missing file means an empty history without any warning.
        if (Files.notExists(source)) return;

        Set<String> ids = new HashSet<>();
        try (BufferedReader reader = Files.newBufferedReader(source, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped without counting as damaged.
                if (line.isBlank()) continue;
                try {
                    Entry entry = GSON.fromJson(line, Entry.class);
                    if (entry == null || entry.id() == null || entry.id().isBlank()
                        || entry.message() == null || entry.message().isBlank()) {
                        this.damagedLines++;
                        continue;
                    }
                    // For a duplicate id the first line wins; later copies are dropped silently
                    // and not counted as damaged.
                    if (ids.add(entry.id())) this.entries.add(entry);
                } catch (RuntimeException ignored) {
                    this.damagedLines++;
                }
            }
        } catch (IOException exception) {
            this.loadFailed = true;
            FoxysTextsenderClient.LOGGER.warn("Nachrichtenverlauf konnte nicht vollständig gelesen werden", exception);
        }
    }

    void recordSent(String sentMessage) {
        if (sentMessage == null || sentMessage.isBlank()) return;
        // Loading first keeps the file's entries ahead of the new one, which search relies on for
        // its newest-first order.
        this.load();
        Entry entry = new Entry(UUID.randomUUID().toString(), sentMessage, this.clock.getAsLong());
        this.entries.add(entry);
        this.pending.add(entry);
        this.flushPending();
    }

    public void flushPending() {
        if (this.pending.isEmpty()) return;
        Path destination = this.path.get();
        try {
            // toAbsolutePath gives a bare file name a parent directory, so getParent is not null.
            Files.createDirectories(destination.toAbsolutePath().getParent());
            try (FileChannel channel = FileChannel.open(
                destination, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE
            )) {
                long position = channel.size();
                StringBuilder lines = new StringBuilder();
                // Make sure the appended entries start on a fresh line.
                if (position > 0L) {
                    ByteBuffer last = ByteBuffer.allocate(1);
                    channel.position(position - 1L);
                    channel.read(last);
                    if (last.get(0) != '\n') lines.append('\n');
                }
                for (Entry entry : this.pending) {
                    lines.append(GSON.toJson(entry)).append('\n');
                }
                // Reading the last byte moved the channel position, so it is reset to the end
                // before appending.
                channel.position(position);
                ByteBuffer bytes = StandardCharsets.UTF_8.encode(lines.toString());
                while (bytes.hasRemaining()) channel.write(bytes);
                // Forces the data to storage before pending is cleared, so only durably written
                // entries leave the queue.
                channel.force(true);
            }
            this.pending.clear();
            this.writeFailed = false;
        } catch (IOException exception) {
            // Only the first failure in a row is logged; a later success resets writeFailed.
            if (!this.writeFailed) {
                FoxysTextsenderClient.LOGGER.warn("Nachrichtenverlauf konnte nicht gespeichert werden", exception);
            }
            this.writeFailed = true;
        }
    }

    public int size() {
        this.load();
        return this.entries.size();
    }

    public List<Entry> search(String searchText) {
        this.load();
        // A null or blank query matches every entry. Matching ignores case and surrounding spaces.
        String needle = searchText == null ? "" : searchText.strip().toLowerCase(Locale.ROOT);
        List<Entry> result = new ArrayList<>();
        // Entries are in send order, so walking backwards yields newest first.
        for (int index = this.entries.size() - 1; index >= 0; index--) {
            Entry entry = this.entries.get(index);
            String normal = entry.message().toLowerCase(Locale.ROOT);
            // Also match against the text with '&' formatting codes removed.
            String unformatted = normal.replaceAll("&[0-9a-fk-or]", "");
            if (needle.isEmpty() || normal.contains(needle) || unformatted.contains(needle)) {
                result.add(entry);
            }
        }
        // Callers receive an unmodifiable snapshot that later sends do not change.
        return List.copyOf(result);
    }

    public String getWarning() {
        this.load();
        // Only one warning is shown, in this order: write failure, read failure, then damaged
        // lines. An empty string means no warning.
        if (this.writeFailed) {
            return "Speichern fehlgeschlagen. Neue Texte sind bisher nur in dieser Sitzung verfügbar.";
        }
        if (this.loadFailed) return "Der Verlauf konnte nicht vollständig geladen werden. Die Datei bleibt erhalten.";
        if (this.damagedLines > 0) {
            return this.damagedLines + " beschädigte Einträge konnten nicht gelesen werden.";
        }
        return "";
    }
}
