// Stand-in for the game, written from the mod's calls: Fabric Loader, which gives the config directory <game dir>/config.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Minecraft.getInstance().gameDirectory.resolve("config");
    }
}
