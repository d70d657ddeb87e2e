// Stand-in for the game, written from the mod's calls: the game's start, doing Fabric's part. It loads the mods named in fabric.mod.json,
// registers their client commands, runs the commands given as arguments, ticks 20 times and
// prints the open screen, what it draws and the chat sent.
package net.minecraft.client.main;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft client = start(args);
        if (client.screen == null) {
            System.out.println("Screen: none");
        } else {
            System.out.println("Screen: " + client.screen.title.getString());
            GuiGraphicsExtractor context = new GuiGraphicsExtractor();
            client.screen.extractRenderState(context, 0, 0, 0f);
            context.drawn.forEach(text -> System.out.println("  " + text.getString()));
        }
        client.getConnection().sentChat.forEach(message -> System.out.println("Chat: " + message));
    }

    public static Minecraft start(String... args) throws Exception {
        Path gameDirectory = Path.of("");
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // Any argument other than --gameDir and its value is taken as a command, while the
            // game parses its own options.
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDirectory = Path.of(args[++i]);
            } else {
                commands.add(args[i]);
            }
        }
        Minecraft client = new Minecraft(gameDirectory.toAbsolutePath());

        try (InputStreamReader reader = new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            // Only string entries in this one file are loaded, while Fabric reads every mod's file
            // and also allows entries with an adapter.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Object initializer = Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) initializer).onInitializeClient();
            }
        }
        ClientCommandRegistrationCallback.EVENT.listeners()
                .forEach(callback -> callback.register(client.commandDispatcher, null));

        for (String command : commands) {
            client.commandDispatcher.execute(command, null);
        }
        // Ticks 20 times and returns, while the game keeps ticking until it is closed.
        for (int tick = 0; tick < 20; tick++) {
            client.tick();
        }
        return client;
    }
}
