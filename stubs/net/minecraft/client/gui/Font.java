// Stand-in for the game, written from the mod's calls: the game's font, here with one fixed width for every character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class Font {
    private static final int CHARACTER_WIDTH = 6;

    public final int lineHeight = 9;

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), maxWidth / CHARACTER_WIDTH));
    }

    public List<String> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHARACTER_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String line : text.getString().split("\n", -1)) {
            int start = 0;
            do {
                lines.add(line.substring(start, Math.min(line.length(), start + perLine)));
                start += perLine;
            } while (start < line.length());
        }
        return lines;
    }
}
