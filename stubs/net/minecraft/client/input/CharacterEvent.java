// Stand-in for the game, written from the mod's calls: a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
