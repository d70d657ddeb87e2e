// Stand-in for the game, written from the mod's calls: the player, who keeps the messages shown to him.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class LocalPlayer {
    public final List<Component> systemMessages = new ArrayList<>();

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }
}
