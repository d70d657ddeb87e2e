// Stand-in for the game, written from the mod's calls: the game's drawing, which here keeps the text drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
    public final List<Component> drawn = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color) {
        drawn.add(Component.literal(text));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        drawn.add(Component.literal(text));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        drawn.add(text);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        drawn.add(text);
    }

    public void fill(int left, int top, int right, int bottom, int color) {
    }

    public void enableScissor(int left, int top, int right, int bottom) {
    }

    public void disableScissor() {
    }
}
