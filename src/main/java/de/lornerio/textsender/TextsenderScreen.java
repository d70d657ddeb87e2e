/*
 * Provides a Minecraft client screen for editing the settings held by
 * `TextsenderManager.INSTANCE`: message, interval in minutes, start and end time, the time-window
 * flag, the enabled status and a toggle key. Any edit in the text, interval, start or end field
 * pushes all four field values to the manager through `applyValues`. The history button, the state
 * toggle buttons, closing and removal go through `saveValues`, which also writes the config.
 * Clicking the toggle-key button sets `waitingForKey`, so the next `keyPressed` is consumed as the
 * new key. `extractRenderState` recomputes the same row offsets as `init` to place labels, and can
 * show a preview that turns `&` codes into styled chat components.
 */
package de.lornerio.textsender;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

public final class TextsenderScreen extends Screen {
    /**
     * `COLOR_CODES`, `COLOR_NAMES` and `COLOR_VALUES` are parallel arrays matched by index: `init`
     * builds buttons from the codes and `extractRenderState` draws the names in the matching
     * colour. All three must keep the same length and order, and 15 entries at three per row give
     * five rows.
     */
    private static final String[] COLOR_CODES = {"&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9", "&a", "&b", "&c", "&d", "&e", "&f"};
    private static final String[] COLOR_NAMES = {"Dunkelblau", "Grün", "Türkis", "Rot", "Lila", "Gold", "Hellgrau", "Dunkelgrau", "Blau", "Hellgrün", "Hellblau", "Hellrot", "Pink", "Gelb", "Weiß"};
    private static final int[] COLOR_VALUES = {0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55, 0xFFFFFFFF};
    /**
     * `FORMAT_CODES` and `FORMAT_NAMES` are parallel by index; the five entries stack vertically
     * at 18 pixels each.
     */
    private static final String[] FORMAT_CODES = {"&l", "&o", "&n", "&m", "&r"};
    private static final String[] FORMAT_NAMES = {"Fett", "Kursiv", "Unterstrichen", "Durchgestrichen", "Zurücksetzen"};

    private MultiLineEditBox textField;
    private EditBox delayField;
    private EditBox startField;
    private EditBox endField;
    private Button toggleKeyButton;
    private Button statusButton;
    private Button timeWindowButton;
    private Button previewButton;
    private Button historyButton;
    /**
     * Set by the toggle-key button and cleared by the next key press, the history button or the
     * clear button.
     */
    private boolean waitingForKey = false;
    /**
     * Being a field, it keeps its value when `init` runs again, and the preview button label is
     * derived from it.
     */
    private boolean previewVisible = false;
    /**
     * `init` sets these and `extractRenderState` reuses them so labels line up with the widgets.
     */
    private int baseX;
    private int topY;

    public TextsenderScreen() {
        super(Component.literal("Jaspers Textsender"));
    }

    @Override
    protected void init() {
        TextsenderManager settings = TextsenderManager.INSTANCE;
        // On the first `init` the widgets are null and the values come from the manager. On a
        // later `init` the old widgets still hold what the user typed, so that text is carried
        // over instead of being reloaded.
        String currentMessage = textField == null ? settings.getMessage() : textField.getValue();
        String currentDelay = delayField == null ? Integer.toString(settings.getDelayMinutes()) : delayField.getValue();
        String currentStart = startField == null ? settings.getStartTime() : startField.getValue();
        String currentEnd = endField == null ? settings.getEndTime() : endField.getValue();

        // Centres the 470-pixel column: with a width of 854, `baseX` is 427 - 235 = 192.
        baseX = width / 2 - 235;
        topY = 22;
        int fieldWidth = 470;

        // Saves before leaving so the manager holds the typed values; this screen is passed along
        // as the one to return to.
        historyButton = Button.builder(historyText(), button -> {
                    waitingForKey = false;
                    saveValues();
                    MinecraftScreens.open(minecraft, new MessageHistoryScreen(this, settings.getHistory()));
                })
                .bounds(baseX + fieldWidth - 130, topY - 2, 130, 18)
                .tooltip(Tooltip.create(Component.literal("Gesendete Nachrichten suchen und wieder in den Text laden")))
                .build();
        addRenderableWidget(historyButton);

        textField = MultiLineEditBox.builder()
                .setX(baseX)
                .setY(topY + 18)
                .setPlaceholder(Component.literal("Hier deinen Text eingeben..."))
                .setTextColor(0xFFFFFFFF)
                .setTextShadow(false)
                .setCursorColor(0xFFFFFFFF)
                .setShowBackground(true)
                .setShowDecorations(true)
                .build(font, fieldWidth, 64, Component.literal("Text"));
        // Same limit that `appendCode` checks before inserting a code.
        textField.setCharacterLimit(TextsenderManager.MAX_MESSAGE_LENGTH);
        textField.setValue(currentMessage);
        addRenderableWidget(textField);

        // The row offsets chain as `delayRow` = 114, `timeRow` = 154, `actionRow` = 234 and
        // `colorRow` = 286. `extractRenderState` recomputes them on its own, so any change here
        // must be mirrored there.
        int delayRow = topY + 92;
        delayField = new EditBox(font, baseX, delayRow + 16, 110, 20, Component.literal("Zeitintervall"));
        // Six characters for the interval; start and end allow five, enough for HH:mm.
        delayField.setMaxLength(6);
        delayField.setValue(currentDelay);
        addRenderableWidget(delayField);

        int timeRow = delayRow + 40;
        startField = new EditBox(font, baseX, timeRow + 16, 105, 20, Component.literal("Startzeit"));
        startField.setMaxLength(5);
        startField.setValue(currentStart);
        addRenderableWidget(startField);

        endField = new EditBox(font, baseX + 120, timeRow + 16, 105, 20, Component.literal("Endzeit"));
        endField.setMaxLength(5);
        endField.setValue(currentEnd);
        addRenderableWidget(endField);

        // Applies and saves the typed values first, then flips the flag and relabels the button
        // from the manager's new state.
        timeWindowButton = Button.builder(timeWindowText(), button -> {
                    saveValues();
                    settings.setTimeWindowEnabled(!settings.isTimeWindowEnabled());
                    button.setMessage(timeWindowText());
                })
                .bounds(baseX, timeRow + 58, 225, 16)
                .build();
        addRenderableWidget(timeWindowButton);

        int actionRow = timeRow + 80;
        statusButton = Button.builder(statusText(), button -> {
                    saveValues();
                    TextsenderManager.INSTANCE.toggleEnabled();
                    button.setMessage(statusText());
                })
                .bounds(baseX, actionRow + 16, 105, 18)
                .build();
        addRenderableWidget(statusButton);

        // Enters capture mode; `keyPressed` restores the real label afterwards.
        toggleKeyButton = Button.builder(Component.literal(currentKeyLabel()), button -> {
                    waitingForKey = true;
                    button.setMessage(Component.literal("Taste drücken..."));
                })
                .bounds(baseX + 120, actionRow + 16, 225, 18)
                .build();
        addRenderableWidget(toggleKeyButton);

        addRenderableWidget(Button.builder(Component.literal("Belegung löschen"), button -> {
                    waitingForKey = false;
                    // -1 is the "no key" value that `currentKeyLabel` checks for.
                    settings.setToggleKey(-1);
                    toggleKeyButton.setMessage(Component.literal(currentKeyLabel()));
                })
                .bounds(baseX + 355, actionRow + 16, 115, 18)
                .build());

        int previewLeft = baseX + 250;
        previewButton = Button.builder(Component.literal(previewVisible ? "Vorschau ausblenden" : "Vorschau anzeigen"), button -> {
                    previewVisible = !previewVisible;
                    button.setMessage(Component.literal(previewVisible ? "Vorschau ausblenden" : "Vorschau anzeigen"));
                })
                .bounds(previewLeft, delayRow + 16, 220, 18)
                .build();
        addRenderableWidget(previewButton);

        int colorRow = actionRow + 52;
        // Lays out a grid of three columns: i = 7 gives col 1 and row 2, so x = `baseX` + 92 and y
        // = `colorRow` + 16 + 36.
        for (int i = 0; i < COLOR_CODES.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int x = baseX + col * 92;
            int y = colorRow + 16 + row * 18;
            String code = COLOR_CODES[i];
            // `code` is a fresh local on each pass, so each lambda inserts its own code.
            addRenderableWidget(Button.builder(Component.literal(code), button -> appendCode(code))
                    .bounds(x, y, 28, 16)
                    .build());
        }

        int formatLeft = baseX + 282;
        for (int i = 0; i < FORMAT_CODES.length; i++) {
            String code = FORMAT_CODES[i];
            addRenderableWidget(Button.builder(Component.literal(code + "  " + FORMAT_NAMES[i]), button -> appendCode(code))
                    .bounds(formatLeft, colorRow + 16 + i * 18, 188, 16)
                    .build());
        }

        addRenderableWidget(Button.builder(Component.literal("Speichern & Schließen"), button -> onClose())
                .bounds(baseX, colorRow + 122, fieldWidth, 18)
                .build());

        // Listeners are attached only after every field has been filled, so populating the fields
        // above does not push values to the manager mid-build.
        textField.setValueListener(value -> applyValues());
        delayField.setResponder(value -> applyValues());
        startField.setResponder(value -> applyValues());
        endField.setResponder(value -> applyValues());

        setInitialFocus(textField);
    }

    private Component historyText() {
        return Component.literal("Verlauf (" + TextsenderManager.INSTANCE.getHistory().size() + ")");
    }

    void loadFromHistory(SentMessageHistory.Entry entry) {
        TextsenderManager.INSTANCE.restoreFromHistory(entry);
        textField.setValue(TextsenderManager.INSTANCE.getMessage());
    }

    /**
     * Relabels the history count every tick, because history can change while this screen is open.
     */
    @Override
    public void tick() {
        super.tick();
        if (historyButton != null) {
            historyButton.setMessage(historyText());
        }
    }

    private Component statusText() {
        return Component.literal(TextsenderManager.INSTANCE.isEnabled() ? "AKTIVIERT" : "DEAKTIVIERT");
    }

    private Component timeWindowText() {
        return Component.literal(TextsenderManager.INSTANCE.isTimeWindowEnabled() ? "Zeitfenster: AN" : "Zeitfenster: AUS");
    }

    /**
     * -1 means unset, and Insert gets a fixed label. GLFW returns no name for non-printable keys,
     * so those fall back to `specialKeyName`. The result is upper-cased.
     */
    private String currentKeyLabel() {
        int key = TextsenderManager.INSTANCE.getToggleKeyCode();
        if (key == -1) {
            return "Toggle-Taste: nicht gesetzt";
        }
        if (key == GLFW.GLFW_KEY_INSERT) {
            return "Toggle-Taste: Einfügen";
        }
        String keyName = GLFW.glfwGetKeyName(key, 0);
        if (keyName == null || keyName.isBlank()) {
            keyName = specialKeyName(key);
        }
        return "Toggle-Taste: " + keyName.toUpperCase(Locale.ROOT);
    }

    private String specialKeyName(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_DELETE -> "Entfernen";
            case GLFW.GLFW_KEY_HOME -> "Pos1";
            case GLFW.GLFW_KEY_END -> "Ende";
            case GLFW.GLFW_KEY_PAGE_UP -> "Bild hoch";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "Bild runter";
            case GLFW.GLFW_KEY_F1 -> "F1";
            case GLFW.GLFW_KEY_F2 -> "F2";
            case GLFW.GLFW_KEY_F3 -> "F3";
            case GLFW.GLFW_KEY_F4 -> "F4";
            case GLFW.GLFW_KEY_F5 -> "F5";
            case GLFW.GLFW_KEY_F6 -> "F6";
            case GLFW.GLFW_KEY_F7 -> "F7";
            case GLFW.GLFW_KEY_F8 -> "F8";
            case GLFW.GLFW_KEY_F9 -> "F9";
            case GLFW.GLFW_KEY_F10 -> "F10";
            case GLFW.GLFW_KEY_F11 -> "F11";
            case GLFW.GLFW_KEY_F12 -> "F12";
            // Any other unnamed key shows its raw key code, for example "Key_" followed by the
            // number.
            default -> "Key_" + key;
        };
    }

    /**
     * Checks the whole current text length, not a selection, and rejects the code entirely rather
     * than truncating it. With a limit of 100 and 99 characters already typed, a two-character
     * code adds nothing.
     */
    private void appendCode(String code) {
        if (textField.getValue().length() + code.length() > TextsenderManager.MAX_MESSAGE_LENGTH) {
            return;
        }
        // Focuses the text field so the simulated typing lands at its cursor as if the user had
        // typed it.
        setInitialFocus(textField);
        code.codePoints().forEach(codePoint -> textField.charTyped(new CharacterEvent(codePoint)));
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // While capturing, Escape cancels without changing the key and any other key becomes the
        // toggle key. Returning true consumes the event, so Escape here does not close the screen.
        if (waitingForKey) {
            int key = input.key();
            if (key != GLFW.GLFW_KEY_ESCAPE) {
                TextsenderManager.INSTANCE.setToggleKey(key);
            }
            waitingForKey = false;
            toggleKeyButton.setMessage(Component.literal(currentKeyLabel()));
            return true;
        }
        return super.keyPressed(input);
    }

    private void applyValues() {
        // Responders can fire while widgets are being built, so nothing is pushed until all four
        // exist.
        if (textField == null || delayField == null || startField == null || endField == null) {
            return;
        }
        // A non-numeric interval keeps the manager's current value: "5a" or an empty field changes
        // nothing, while " 15 " becomes 15.
        int delay = TextsenderManager.INSTANCE.getDelayMinutes();
        try {
            delay = Integer.parseInt(delayField.getValue().trim());
        } catch (NumberFormatException ignored) {
        }
        TextsenderManager.INSTANCE.updateSettingsFromGui(
                textField.getValue(),
                delay,
                startField.getValue().trim(),
                endField.getValue().trim()
        );
    }

    /**
     * Pushes the field values to the manager, then persists them.
     */
    private void saveValues() {
        applyValues();
        TextsenderManager.INSTANCE.saveConfig();
    }

    @Override
    public void onClose() {
        // Saves before switching to no screen, so the Save & Close button and Escape both keep the
        // edits.
        saveValues();
        MinecraftScreens.open(Minecraft.getInstance(), null);
    }

    @Override
    public void removed() {
        // Saves again when the screen is removed, covering exits that bypass `onClose`.
        saveValues();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first, and the labels below are drawn after them.
        super.extractRenderState(context, mouseX, mouseY, delta);
        int centerX = width / 2;
        int delayRow = topY + 92;
        // Must match `actionRow` in `init`: `timeRow` is `delayRow` + 40, and `actionRow` is
        // `timeRow` + 80.
        int actionRow = delayRow + 40 + 80;

        context.centeredText(font, "Jaspers Textsender", centerX, 8, 0xFFFFFFFF);

        context.text(font, "Text", baseX, topY + 6, 0xFFFFFFFF);
        context.text(font, "Zeitintervall (Minuten)", baseX, delayRow + 4, 0xFFAAAAAA);
        context.text(font, "Startzeit", baseX, delayRow + 40 + 4, 0xFFAAAAAA);
        context.text(font, "Endzeit", baseX + 120, delayRow + 40 + 4, 0xFFAAAAAA);
        context.text(font, "HH:mm", baseX + 225, delayRow + 40 + 22, 0xFF777777);
        context.text(font, "Zeitfenster ist optional", baseX, delayRow + 40 + 38, 0xFF888888);

        context.text(font, "Status", baseX, actionRow + 4, 0xFFAAAAAA);
        context.text(font, "Toggle-Taste", baseX + 120, actionRow + 4, 0xFFAAAAAA);
        context.text(font, "Vorschau", baseX + 250, delayRow + 4, 0xFFFFFFFF);

        if (previewVisible) {
            // Wraps the preview within 228 pixels in the right-hand column under the preview
            // button.
            drawPreview(context, baseX + 256, delayRow + 46, 228);
        } else {
            context.text(font, "Noch keine Vorschau angezeigt.", baseX + 256, delayRow + 48, 0xFF777777);
        }

        int colorRow = actionRow + 52;
        context.text(font, "Farbcodes", baseX, colorRow + 4, 0xFFFFFFFF);
        context.text(font, "Formatierung", baseX + 282, colorRow + 4, 0xFFFFFFFF);

        // Uses the same grid as the colour buttons, drawing each name 32 pixels right of its
        // 28-pixel button in that colour.
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int x = baseX + col * 92;
            context.text(font, COLOR_NAMES[i], x + 32, colorRow + 16 + row * 18 + 4, COLOR_VALUES[i]);
        }

        context.text(font, "Klick auf einen Code fügt ihn in den Text ein.", baseX, colorRow + 110, 0xFF888888);
    }

    private void drawPreview(GuiGraphicsExtractor context, int x, int y, int width) {
        String message = textField == null ? "" : textField.getValue();
        // Shows a placeholder instead of an empty preview for blank text.
        if (message == null || message.isBlank()) {
            context.text(font, "(Textfeld ist leer)", x, y, 0xFF777777);
            return;
        }

        MutableComponent preview = parseTownityText(message);
        context.textWithWordWrap(font, preview, x, y, width, 0xFFFFFFFF);
    }

    /**
     * Normalises the text first, then scans it. Each `&` followed by a code known to
     * `ChatFormatting` closes the pending text with the current style and switches style. For
     * example, "&aHi &lX&cY" yields "Hi " in green, "X" in green bold and "Y" in red only.
     */
    private MutableComponent parseTownityText(String value) {
        String normalized = TextsenderManager.normalizeTownityCodes(value);
        MutableComponent result = Component.empty();
        StringBuilder buffer = new StringBuilder();
        Style style = Style.EMPTY;

        for (int i = 0; i < normalized.length(); i++) {
            char character = normalized.charAt(i);
            // A trailing `&`, or one followed by an unknown character, is kept as literal text.
            if (character == '&' && i + 1 < normalized.length()) {
                // Lower-casing lets "&A" behave like "&a".
                char code = Character.toLowerCase(normalized.charAt(i + 1));
                ChatFormatting format = ChatFormatting.getByCode(code);
                if (format != null) {
                    flushPreviewBuffer(result, buffer, style);
                    // Color codes start a fresh style, formatting codes stack on the current one.
                    if (format == ChatFormatting.RESET) {
                        style = Style.EMPTY;
                    } else if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                        style = Style.EMPTY.applyFormat(format);
                    } else {
                        style = style.applyFormat(format);
                    }
                    // Together with the loop increment, this skips both the `&` and its code
                    // character.
                    i++;
                    continue;
                }
            }
            buffer.append(character);
        }

        // Emits whatever text follows the last code.
        flushPreviewBuffer(result, buffer, style);
        return result;
    }

    private void flushPreviewBuffer(MutableComponent result, StringBuilder buffer, Style style) {
        // Skips empty runs, for example between two consecutive codes.
        if (buffer.isEmpty()) {
            return;
        }
        result.append(Component.literal(buffer.toString()).setStyle(style));
        // Clears the shared buffer so the next run starts empty.
        buffer.setLength(0);
    }
}
