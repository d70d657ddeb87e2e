// Stand-in for the game, written from the mod's calls: the game's button.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Button {
    public boolean active = true;
    private Component message;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        if (active) {
            onPress.onPress(this);
        }
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * This stub drops position, size and tooltip, while the game's builder applies them to the
         * button.
         */
        public Builder bounds(int x, int y, int width, int height) {
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            return this;
        }

        public Button build() {
            return new Button(message, onPress);
        }
    }
}
