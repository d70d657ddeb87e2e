/*
 * Keeps one chat message and sends it to the server chat again and again on a timer while enabled,
 * with an optional daily time window, a toggle key and JSON persistence. Each client tick,
 * onClientTick counts down any pending screen open and checks the toggle key for a fresh press. It
 * then calls sendIfDue, which checks the enabled state, the window and SendSchedule, splits the
 * message into chunks, records it in SentMessageHistory and restarts the schedule. Settings come
 * from loadConfig or updateSettingsFromGui and are written by saveConfig, which first calls
 * history.flushPending().
 */
package de.lornerio.textsender;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public final class TextsenderManager {
        /**
         * Shared instance built with a null directory, so the config path is resolved from
         * FabricLoader each time it is needed.
         */
        public static final TextsenderManager INSTANCE = new TextsenderManager();
        public static final int MAX_MESSAGE_LENGTH = 256;

        /**
         * Upper bound for each chat chunk; sendSplitMessage searches backward from this index for
         * a space to split at.
         */
        private static final int SAFE_CHAT_CHUNK = 240;
        /**
         * STRICT resolving with HH limits hours to 0–23, so "24:00" or "12:60" fail to parse.
         */
        private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter
                        .ofPattern("HH:mm")
                        .withResolverStyle(ResolverStyle.STRICT);
        /**
         * HTML escaping is off, so '&' colour codes are stored in the JSON as written and not as
         * escapes.
         */
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

        private final Path configDirectory;
        private final SentMessageHistory history;
        private String message = "";
        private int delayMinutes = 30;
        private int toggleKeyCode = -1;
        private boolean enabled = false;
        private final SendSchedule schedule;
        /**
         * Key state from the previous tick, used to act only on a fresh press and not while the
         * key is held.
         */
        private boolean lastToggleKeyDown = false;
        /**
         * Ticks left before the settings screen opens; 0 means no open is pending.
         */
        private int openGuiDelayTicks = 0;
        private String startTime = "00:00";
        private String endTime = "23:59";
        private boolean timeWindowEnabled = false;

        private TextsenderManager() {
                this(null, new SendSchedule());
        }

        TextsenderManager(Path configDirectory, SendSchedule schedule) {
                this.configDirectory = configDirectory;
                this.schedule = schedule;
                // The supplier resolves the history file path lazily, so it follows
                // getConfigDirectory at each use.
                this.history = new SentMessageHistory(() -> getConfigDirectory().resolve(SentMessageHistory.FILE_NAME));
        }

        private Path getConfigDirectory() {
                return configDirectory != null ? configDirectory : FabricLoader.getInstance().getConfigDir();
        }

        public String getMessage() {
                return message;
        }

        public SentMessageHistory getHistory() {
                // Reloads the history from disk on every call, so callers see the current file
                // contents.
                history.load();
                return history;
        }

        /**
         * Disabling first resets the schedule. Delay and times are passed unchanged, so only the
         * message is replaced and the delay branch in updateSettingsFromGui does not restart the
         * schedule.
         */
        public void restoreFromHistory(SentMessageHistory.Entry entry) {
                setEnabled(false);
                updateSettingsFromGui(entry.message(), delayMinutes, startTime, endTime);
                saveConfig();
        }

        public int getDelayMinutes() {
                return delayMinutes;
        }

        public int getToggleKeyCode() {
                return toggleKeyCode;
        }

        public boolean isEnabled() {
                return enabled;
        }

        public String getStartTime() {
                return startTime;
        }

        public String getEndTime() {
                return endTime;
        }

        public boolean isTimeWindowEnabled() {
                return timeWindowEnabled;
        }

        public void setEnabled(boolean enabled) {
                // Repeating the current state does nothing, so the schedule is reset only on a
                // real transition.
                if (this.enabled == enabled) {
                        return;
                }

                this.enabled = enabled;
                schedule.reset();
        }

        public void toggleEnabled() {
                setEnabled(!enabled);
        }

        public void setTimeWindowEnabled(boolean timeWindowEnabled) {
                this.timeWindowEnabled = timeWindowEnabled;
                saveConfig();
        }

        public void setToggleKey(int toggleKeyCode) {
                this.toggleKeyCode = toggleKeyCode;
                // Treats the newly bound key as already held, so the press used to bind it does
                // not toggle sending on the next tick.
                this.lastToggleKeyDown = true;
                saveConfig();
        }

        public void scheduleGuiOpen() {
                // Three ticks later onClientTick opens the screen, unless a TextsenderScreen is
                // already showing.
                this.openGuiDelayTicks = 3;
        }

        public void loadConfig() {
                Path configPath = getConfigDirectory().resolve("foxys_textsender.json");
                Path legacyPath = getConfigDirectory().resolve("adcaster.json");
                // The legacy file is read only when the new file does not exist.
                Path source = Files.exists(configPath) ? configPath : legacyPath;
                if (!Files.exists(source)) {
                        return;
                }

                try {
                        String json = Files.readString(source, StandardCharsets.UTF_8);
                        Config loadedConfig = GSON.fromJson(json, Config.class);
                        if (loadedConfig == null) {
                                return;
                        }

                        // A null message becomes "". It is normalized and cut to 256 characters,
                        // but unlike the GUI path it is not trimmed.
                        message = normalizeTownityCodes(loadedConfig.message == null ? "" : loadedConfig.message);
                        if (message.length() > MAX_MESSAGE_LENGTH) {
                                message = message.substring(0, MAX_MESSAGE_LENGTH);
                        }
                        // Zero or negative delays fall back to 30 minutes, for example 0 becomes
                        // 30 and 5 stays 5.
                        delayMinutes = Math.max(1, loadedConfig.delayMinutes <= 0 ? 30 : loadedConfig.delayMinutes);
                        toggleKeyCode = loadedConfig.toggleKeyCode;
                        startTime = isValidTime(loadedConfig.startTime) ? loadedConfig.startTime : "00:00";
                        endTime = isValidTime(loadedConfig.endTime) ? loadedConfig.endTime : "23:59";
                        timeWindowEnabled = loadedConfig.timeWindowEnabled;
                        // Sending always starts disabled after a successful load, whatever the
                        // previous state was.
                        enabled = false;
                        schedule.reset();
                        // Loading from the legacy file rewrites the settings to the new file. The
                        // legacy file is left in place.
                        if (!source.equals(configPath)) {
                                saveConfig();
                        }
                } catch (Exception exception) {
                        FoxysTextsenderClient.LOGGER.warn("Konfiguration konnte nicht geladen werden: {}", exception.getMessage());
                }
        }

        public void saveConfig() {
                history.flushPending();
                Path configPath = getConfigDirectory().resolve("foxys_textsender.json");
                try {
                        Files.createDirectories(configPath.getParent());
                        Config config = new Config();
                        config.message = message;
                        // The delay is clamped to at least 1 minute in the file.
                        config.delayMinutes = Math.max(1, delayMinutes);
                        config.toggleKeyCode = toggleKeyCode;
                        config.startTime = startTime;
                        config.endTime = endTime;
                        config.timeWindowEnabled = timeWindowEnabled;
                        Files.writeString(configPath, GSON.toJson(config), StandardCharsets.UTF_8);
                } catch (IOException exception) {
                        FoxysTextsenderClient.LOGGER.warn("Konfiguration konnte nicht gespeichert werden: {}", exception.getMessage());
                }
        }

        public void updateSettingsFromGui(String message, int delayMinutes, String startTime, String endTime) {
                // GUI input is trimmed, normalized and truncated to MAX_MESSAGE_LENGTH.
                String newMessage = normalizeTownityCodes(message == null ? "" : message.trim());
                if (newMessage.length() > MAX_MESSAGE_LENGTH) {
                        newMessage = newMessage.substring(0, MAX_MESSAGE_LENGTH);
                }
                this.message = newMessage;
                // A non-positive delay is ignored. An unchanged delay keeps the running countdown,
                // and a new delay restarts it.
                if (delayMinutes > 0 && delayMinutes != this.delayMinutes) {
                        this.delayMinutes = delayMinutes;
                        schedule.restart(delayMinutes);
                }
                // Invalid times are ignored and the previous value stays.
                if (isValidTime(startTime)) {
                        this.startTime = startTime;
                }
                if (isValidTime(endTime)) {
                        this.endTime = endTime;
                }
        }

        public void onClientTick(Minecraft client) {
                if (openGuiDelayTicks > 0) {
                        openGuiDelayTicks--;
                        if (openGuiDelayTicks == 0) {
                                // The screen is opened through client.execute and is skipped if
                                // the settings screen is already current.
                                client.execute(() -> {
                                        if (!(MinecraftScreens.current(client) instanceof TextsenderScreen)) {
                                                MinecraftScreens.open(client, new TextsenderScreen());
                                        }
                                });
                        }
                }

                // The key check and sending need a player and a window. The screen countdown above
                // runs even without them.
                if (client.player == null || client.getWindow() == null) {
                        return;
                }

                if (toggleKeyCode != -1) {
                        boolean keyDown = InputConstants.isKeyDown(client.getWindow(), toggleKeyCode);
                        // Toggles only on the tick the key goes from up to down, and only when no
                        // screen is open.
                        if (MinecraftScreens.current(client) == null && keyDown && !lastToggleKeyDown) {
                                toggleEnabled();
                                client.player.sendSystemMessage(Component.literal(enabled ? "§aFoxys Textsender aktiviert." : "§cFoxys Textsender deaktiviert."));
                        }
                        // The key state is updated even while a screen is open, so a key held when
                        // the screen closes does not count as a new press.
                        lastToggleKeyDown = keyDown;
                }

                ClientPacketListener connection = client.getConnection();
                if (connection == null) return;
                sendIfDue(LocalTime.now(), connection::sendChat);
        }

        /**
         * Returns true only when the message was actually passed to sender. The checks run in
         * order: state, time window, then schedule.
         */
        boolean sendIfDue(LocalTime now, Consumer<String> sender) {
                if (!enabled || message.isBlank() || delayMinutes <= 0 || sender == null) {
                        return false;
                }
                if (timeWindowEnabled && !isInsideWindow(now)) {
                        return false;
                }
                if (!schedule.isDue()) {
                        return false;
                }

                if (!sendSplitMessage(sender, message)) {
                        return false;
                }
                // History is recorded and the countdown restarted only after a send.
                history.recordSent(message);
                schedule.restart(delayMinutes);
                return true;
        }

        private boolean isInsideWindow(LocalTime now) {
                try {
                        // Seconds are dropped, so with end 23:59 the time 23:59:40 still counts as
                        // inside.
                        LocalTime current = now.withSecond(0).withNano(0);
                        LocalTime start = LocalTime.parse(startTime, TIME_FORMAT);
                        LocalTime end = LocalTime.parse(endTime, TIME_FORMAT);
                        // Equal start and end times mean the whole day.
                        if (start.equals(end)) return true;
                        if (start.isBefore(end)) {
                                // Both ends are inclusive, for example 08:00–17:00 includes 08:00
                                // and 17:00.
                                return !current.isBefore(start) && !current.isAfter(end);
                        } else {
                                // The window wraps past midnight, for example 22:00–02:00: 23:30
                                // passes the first test, 01:00 the second, and 12:00 fails both.
                                return !current.isBefore(start) || !current.isAfter(end);
                        }
                } catch (Exception e) {
                        // If a time cannot be parsed, the window does not block sending.
                        return true;
                }
        }

        private boolean sendSplitMessage(Consumer<String> sender, String rawMessage) {
                // Line breaks and runs of whitespace are collapsed first, so the split below only
                // has to handle single spaces.
                String remaining = flattenMessage(normalizeTownityCodes(rawMessage));
                if (remaining.isEmpty()) {
                        return false;
                }

                while (!remaining.isEmpty()) {
                        if (remaining.length() <= SAFE_CHAT_CHUNK) {
                                sender.accept(remaining);
                                return true;
                        }

                        // Splits at the last space at or before index 240. If there is none, or it
                        // is at index 0, the text is cut hard at 240. For example, with 500
                        // characters and the last space at 235, the first chunk is 235 characters
                        // and the remaining 264 characters are split again.
                        int splitIndex = remaining.lastIndexOf(' ', SAFE_CHAT_CHUNK);
                        if (splitIndex <= 0) {
                                splitIndex = SAFE_CHAT_CHUNK;
                        }
                        sender.accept(remaining.substring(0, splitIndex).trim());
                        remaining = remaining.substring(splitIndex).trim();
                }

                return true;
        }

        public static String normalizeTownityCodes(String value) {
                if (value == null) {
                        return "";
                }
                return value.replace("\\u0026", "&").replace("\\U0026", "&");
        }

        private static String flattenMessage(String value) {
                if (value == null) {
                        return "";
                }
                // CR and LF become spaces, every whitespace run becomes one space, and the ends
                // are trimmed.
                return value.replace('\r', ' ').replace('\n', ' ').replaceAll("\\s+", " ").trim();
        }

        public static boolean isValidTime(String time) {
                // The pattern requires exactly two digits on each side, so "9:00" is rejected.
                // "24:00" passes the pattern but fails the strict parse.
                if (time == null || !time.matches("\\d{2}:\\d{2}")) {
                        return false;
                }
                try {
                        LocalTime.parse(time, TIME_FORMAT);
                        return true;
                } catch (DateTimeParseException e) {
                        return false;
                }
        }

        /**
         * Gson target for the JSON file. Field initializers supply the defaults when keys are
         * missing.
         */
        private static final class Config {
                String message = "";
                int delayMinutes = 30;
                int toggleKeyCode = -1;
                String startTime = "00:00";
                String endTime = "23:59";
                boolean timeWindowEnabled = false;
        }
}
