// Stand-in for the game, written from the mod's calls: the game's key state.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.keysDown.contains(key);
    }
}
