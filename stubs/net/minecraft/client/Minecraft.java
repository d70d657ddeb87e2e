// Stand-in for the game, written from the mod's calls: the client, in a world with a player and a connection.
package net.minecraft.client;

import java.nio.file.Path;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Font font = new Font();
    public final LocalPlayer player = new LocalPlayer();
    public final CommandDispatcher<FabricClientCommandSource> commandDispatcher = new CommandDispatcher<>();
    public Screen screen;
    private final Window window = new Window();
    private final ClientPacketListener connection = new ClientPacketListener();

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            // Every screen is always sized 854 by 480 here, while the game uses the window's
            // GUI-scaled size.
            screen.init(this, 854, 480);
        }
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Runs the task at once on the calling thread, while the game queues tasks from other threads
     * for its main thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }
}
