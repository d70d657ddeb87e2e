// Stand-in for the game, written from the mod's calls: Fabric Loader's client entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
