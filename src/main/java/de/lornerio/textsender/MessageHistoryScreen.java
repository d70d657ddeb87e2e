/*
 * Paged, searchable list of the sent-message history, shown on top of the textsender screen it
 * returns to. init lays out a search box, a page of row buttons, navigation, a preview panel and
 * two bottom buttons from the screen size. refreshResults runs the history search. rebuildRows
 * then swaps the row buttons for the current page and enables or disables navigation and loading.
 * query, page and selected live in fields, so they survive a re-run of init. tick re-searches
 * whenever the history size changes while the screen is open.
 */
package de.lornerio.textsender;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MessageHistoryScreen extends Screen {
    private static final DateTimeFormatter DATE = DateTimeFormatter
        .ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    private final TextsenderScreen parent;
    private final SentMessageHistory history;
    /**
     * Only the row buttons of the current page, kept so they can be removed on the next rebuild
     * without touching the fixed widgets.
     */
    private final List<Button> rows = new ArrayList<>();

    private List<SentMessageHistory.Entry> matches = List.of();
    private SentMessageHistory.Entry selected;
    private EditBox search;
    private Button previous;
    private Button next;
    private Button load;
    private int page;
    private int pageSize;
    private int left;
    private int panelWidth;
    private int navigationY;
    private int previewY;
    /**
     * Size of the history at the last search; tick compares against it to spot new entries.
     */
    private int lastCount = -1;
    private String query = "";

    public MessageHistoryScreen(TextsenderScreen parent, SentMessageHistory history) {
        super(Component.literal("Gesendete Nachrichten"));
        this.parent = parent;
        this.history = history;
    }

    @Override
    protected void init() {
        // A new layout builds its own rows, so row buttons from an earlier init are forgotten
        // here.
        this.rows.clear();
        this.panelWidth = Math.min(650, this.width - 24);
        this.left = (this.width - this.panelWidth) / 2;
        // The preview takes a fifth of the height, clamped to 38..82, and the list gets what is
        // left. Example: height 360 gives preview 72, previewY 223, navigationY 197, pageSize
        // (197-58)/24 = 5 rows.
        int previewHeight = Math.min(82, Math.max(38, this.height / 5));
        this.previewY = this.height - 65 - previewHeight;
        this.navigationY = this.previewY - 26;
        this.pageSize = Math.max(1, (this.navigationY - 58) / 24);

        this.search = this.addRenderableWidget(new EditBox(
            this.font, this.left, 28, this.panelWidth, 20, Component.literal("Verlauf durchsuchen")
        ));
        this.search.setMaxLength(256);
        this.search.setHint(Component.literal("Nachricht suchen..."));
        // Restores the previous query after a re-init. The responder is attached only later, so
        // this neither resets the page nor triggers a search.
        this.search.setValue(this.query);

        this.previous = this.addRenderableWidget(Button.builder(Component.literal("< Zurück"), button -> {
            this.page--; this.rebuildRows();
        }).bounds(this.left, this.navigationY, 85, 20).build());
        this.next = this.addRenderableWidget(Button.builder(Component.literal("Weiter >"), button -> {
            this.page++; this.rebuildRows();
        }).bounds(this.left + this.panelWidth - 85, this.navigationY, 85, 20).build());
        this.load = this.addRenderableWidget(Button.builder(Component.literal("In Text übernehmen"), button -> {
            if (this.selected != null) {
                this.parent.loadFromHistory(this.selected);
                MinecraftScreens.open(this.minecraft, this.parent);
            }
        }).bounds(this.left, this.height - 27, (this.panelWidth - 8) / 2, 20).build());
        this.addRenderableWidget(Button.builder(
            Component.literal("Zurück zum Textsender"), button -> this.onClose()
        ).bounds(this.left + (this.panelWidth + 8) / 2, this.height - 27, (this.panelWidth - 8) / 2, 20).build());

        // Must run after previous, next and load exist, because rebuildRows sets their active
        // flags.
        this.refreshResults();
        this.search.setResponder(value -> {
            this.query = value;
            this.page = 0;
            this.refreshResults();
        });
        this.setInitialFocus(this.search);
    }

    private void refreshResults() {
        this.matches = this.history.search(this.query);
        this.lastCount = this.history.size();
        // A selection is kept only if it is still among the matches. Entry is a record, so
        // contains compares id, message and time.
        if (this.selected != null && !this.matches.contains(this.selected)) this.selected = null;
        this.rebuildRows();
    }

    private int pageCount() {
        // Ceiling division with at least one page, so an empty result still shows "1 / 1".
        // Example: 11 matches at pageSize 5 gives (11+4)/5 = 3 pages.
        return Math.max(1, (this.matches.size() + this.pageSize - 1) / this.pageSize);
    }

    private void rebuildRows() {
        this.rows.forEach(this::removeWidget);
        this.rows.clear();
        // Clamps the page after the match count shrinks or after a button changed it, so first
        // never points past the results.
        this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));
        int first = this.page * this.pageSize;
        int end = Math.min(first + this.pageSize, this.matches.size());

        for (int index = first; index < end; index++) {
            SentMessageHistory.Entry entry = this.matches.get(index);
            String selectedMarker = entry.equals(this.selected) ? "> " : "";
            // Whitespace runs, including newlines, collapse to one space, so a multi-line message
            // fits on a single button label.
            String label = selectedMarker + date(entry) + " | " + entry.message().replaceAll("\\s+", " ");
            String shortLabel = this.font.plainSubstrByWidth(label, this.panelWidth - 24);
            // If the label had to be cut, it is cut again 12 pixels narrower to make room for the
            // ellipsis.
            if (shortLabel.length() < label.length()) {
                shortLabel = this.font.plainSubstrByWidth(label, this.panelWidth - 36) + "...";
            }
            Button row = Button.builder(Component.literal(shortLabel), button -> {
                this.selected = entry;
                // Rebuilding is what moves the "> " marker to the clicked row and enables the load
                // button.
                this.rebuildRows();
            }).bounds(this.left, 56 + (index - first) * 24, this.panelWidth, 20)
                .tooltip(Tooltip.create(Component.literal(date(entry) + "\n" + entry.message())))
                .build();
            this.rows.add(this.addRenderableWidget(row));
        }
        this.previous.active = this.page > 0;
        this.next.active = this.page + 1 < this.pageCount();
        this.load.active = this.selected != null;
    }

    private static String date(SentMessageHistory.Entry entry) {
        return DATE.format(Instant.ofEpochMilli(entry.sentAtEpochMillis()));
    }

    @Override
    public void tick() {
        super.tick();
        // Picks up messages sent while this screen is open, for example by the ticking sender,
        // without the user retyping the search.
        if (this.lastCount != this.history.size()) this.refreshResults();
    }

    @Override
    public void onClose() {
        // Retries writing any entries that earlier failed to save before returning to the parent.
        this.history.flushPending();
        MinecraftScreens.open(this.minecraft, this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float tickProgress) {
        super.extractRenderState(gfx, mouseX, mouseY, tickProgress);
        gfx.centeredText(this.font, this.title, this.width / 2, 9, 0xFFFFFFFF);
        if (this.matches.isEmpty()) {
            // Tells an empty history apart from a search with no hits.
            String text = this.history.size() == 0
                ? "Noch keine Nachrichten mit dieser Version gesendet."
                : "Keine passende Nachricht gefunden.";
            gfx.text(this.font, this.font.plainSubstrByWidth(text, this.panelWidth), this.left, 60, 0xFFAAAAAA);
        }
        gfx.centeredText(
            this.font,
            (this.page + 1) + " / " + this.pageCount() + " | " + this.matches.size() + " Einträge",
            this.width / 2,
            this.navigationY + 6,
            0xFFFFFFFF
        );

        gfx.fill(this.left, this.previewY, this.left + this.panelWidth, this.height - 65, 0xAA101018);
        // Clips the preview to its panel, so long messages are cut off at the bottom edge instead
        // of covering the buttons.
        gfx.enableScissor(this.left, this.previewY, this.left + this.panelWidth, this.height - 65);
        String content = this.selected == null
            ? "Nachricht anklicken, dann in den Text übernehmen."
            : date(this.selected) + "\n" + this.selected.message();
        int y = this.previewY + 5;
        for (var line : this.font.split(Component.literal(content), this.panelWidth - 12)) {
            gfx.text(this.font, line, this.left + 6, y, 0xFFFFFFFF);
            y += this.font.lineHeight + 2;
        }
        gfx.disableScissor();

        gfx.text(
            this.font,
            this.font.plainSubstrByWidth(
                "Übernehmen lädt den Text und deaktiviert den Sender.", this.panelWidth
            ),
            this.left,
            this.height - 60,
            0xFFAAAAAA
        );
        // A non-empty history warning replaces the normal hint on the same line.
        String warning = this.history.getWarning();
        if (!warning.isEmpty()) {
            gfx.text(
                this.font,
                this.font.plainSubstrByWidth(warning, this.panelWidth),
                this.left,
                this.height - 45,
                0xFFFFAA55
            );
        } else {
            gfx.text(
                this.font,
                "Neueste zuerst | Texte bleiben nach Neustarts erhalten.",
                this.left,
                this.height - 45,
                0xFF888888
            );
        }
    }
}
