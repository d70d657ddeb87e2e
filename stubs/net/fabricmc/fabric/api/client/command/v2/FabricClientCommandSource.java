// Stand-in for the game, written from the mod's calls: the source of a client command.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
