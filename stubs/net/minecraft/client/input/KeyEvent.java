// Stand-in for the game, written from the mod's calls: a pressed key, as a GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
