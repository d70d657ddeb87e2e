/*
 * Static helpers that open a screen on the given client and read the screen it currently shows.
 */
package de.lornerio.textsender;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

final class MinecraftScreens {
    private MinecraftScreens() {
    }

    static void open(Minecraft client, Screen screen) {
        client.setScreen(screen);
    }

    static Screen current(Minecraft client) {
        return client.screen;
    }
}
