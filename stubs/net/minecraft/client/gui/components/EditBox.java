// Stand-in for the game, written from the mod's calls: the game's one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class EditBox {
    private int maxLength = 32;
    private String value = "";
    private Consumer<String> responder;

    /**
     * Font, bounds and message are ignored here, and setHint drops the hint, while the game's
     * field keeps them.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }
}
