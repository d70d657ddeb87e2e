// Stand-in for the game, written from the mod's calls: the base of the game's screens.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    public final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Object> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Only Escape is handled here; the game's screen also hands other keys to the focused widget.
     */
    public boolean keyPressed(KeyEvent input) {
        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    /**
     * Instead of drawing, writes each button label and edit box value as text, so tests can read
     * what the screen shows.
     */
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        for (Object widget : widgets) {
            if (widget instanceof Button button) {
                context.text(font, button.getMessage().getString(), 0, 0, 0xFFFFFFFF);
            } else if (widget instanceof EditBox box) {
                context.text(font, box.getValue(), 0, 0, 0xFFFFFFFF);
            } else if (widget instanceof MultiLineEditBox box) {
                context.text(font, box.getValue(), 0, 0, 0xFFFFFFFF);
            }
        }
    }

    protected <T> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(Object widget) {
        widgets.remove(widget);
    }

    protected void setInitialFocus(Object widget) {
        // Focus has no effect here: characters are typed into a widget directly.
    }

    public List<Object> children() {
        return widgets;
    }
}
