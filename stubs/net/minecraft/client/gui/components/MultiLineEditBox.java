// Stand-in for the game, written from the mod's calls: the game's text field of several lines.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.network.chat.Component;

public final class MultiLineEditBox {
    private int characterLimit = Integer.MAX_VALUE;
    private String value = "";
    private Consumer<String> valueListener = value -> { };

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int characterLimit) {
        this.characterLimit = characterLimit;
    }

    public void setValue(String value) {
        this.value = value.length() > characterLimit ? value.substring(0, characterLimit) : value;
        valueListener.accept(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setValueListener(Consumer<String> valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * This stub always appends at the end, while the game inserts at the cursor and replaces any
     * selection.
     */
    public boolean charTyped(CharacterEvent event) {
        String typed = Character.toString(event.codepoint());
        if (value.length() + typed.length() > characterLimit) {
            return false;
        }
        value += typed;
        valueListener.accept(value);
        return true;
    }

    /**
     * Every setting is ignored here, and build drops font, size and message, while the game's
     * builder applies them.
     */
    public static final class Builder {
        public Builder setX(int x) {
            return this;
        }

        public Builder setY(int y) {
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            return this;
        }

        public Builder setTextColor(int color) {
            return this;
        }

        public Builder setTextShadow(boolean shadow) {
            return this;
        }

        public Builder setCursorColor(int color) {
            return this;
        }

        public Builder setShowBackground(boolean showBackground) {
            return this;
        }

        public Builder setShowDecorations(boolean showDecorations) {
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox();
        }
    }
}
