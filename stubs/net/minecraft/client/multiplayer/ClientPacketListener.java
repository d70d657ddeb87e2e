// Stand-in for the game, written from the mod's calls: the connection to the server, which keeps the chat sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public final class ClientPacketListener {
    public final List<String> sentChat = new ArrayList<>();

    public void sendChat(String message) {
        sentChat.add(message);
    }
}
