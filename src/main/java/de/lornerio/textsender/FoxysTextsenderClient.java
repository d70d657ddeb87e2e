/*
 * Client entry point that loads the manager's config once at startup, registers a /textsender
 * client command and forwards every end-of-tick event to the manager. The command does not open
 * the GUI itself. It only asks the manager to schedule the opening and reports success with 1.
 */
package de.lornerio.textsender;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FoxysTextsenderClient implements ClientModInitializer {
    public static final String MOD_ID = "foxys_textsender";
    public static final Logger LOGGER = LoggerFactory.getLogger("Foxys Textsender");

    @Override
    public void onInitializeClient() {
        TextsenderManager.INSTANCE.loadConfig();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommands.literal("textsender").executes(context -> {
                TextsenderManager.INSTANCE.scheduleGuiOpen();
                return 1;
            }))
        );
        ClientTickEvents.END_CLIENT_TICK.register(minecraftClient -> {
            // While the game is paused the manager gets no ticks, so anything it times by ticks
            // stands still.
            if (!minecraftClient.isPaused()) {
                TextsenderManager.INSTANCE.onClientTick(minecraftClient);
            }
        });
        LOGGER.info("Foxys Textsender ist geladen. Öffnen mit /textsender");
    }
}
