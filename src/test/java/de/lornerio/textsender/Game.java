/*
 * Test helpers that start the client in a given game directory and then act on its screens the way
 * a player would. Widgets are found by filtering a screen's children by type, and buttons by their
 * exact label. What a screen shows is read back as the text components drawn into a fresh
 * GuiGraphicsExtractor. The class keeps no state, so each helper works only on what is passed in.
 */
package de.lornerio.textsender;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

/** Starts the mod through the stand-in game's start and drives its screens as a player would. */
final class Game {
    private Game() {
    }

    /**
     * The directory always goes first as --gameDir, followed by the extra arguments unchanged;
     * tests that pass "textsender" expect client.screen to be the mod's screen as soon as this
     * returns.
     */
    static Minecraft start(Path gameDirectory, String... commands) throws Exception {
        List<String> args = new ArrayList<>(List.of("--gameDir", gameDirectory.toString()));
        args.addAll(List.of(commands));
        return Main.start(args.toArray(String[]::new));
    }

    static void tick(Minecraft client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
        }
    }

    /**
     * Keeps the children's order, so the first match of a type is the first such widget the screen
     * added.
     */
    static <T> List<T> widgets(Screen screen, Class<T> type) {
        return screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Compares each label's full plain text; the first match wins, and a missing label fails the
     * test with an AssertionError naming it.
     */
    static Button button(Screen screen, String label) {
        return widgets(screen, Button.class).stream()
                .filter(button -> button.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    static void press(Screen screen, String label) {
        button(screen, label).onPress();
    }

    static MultiLineEditBox textField(Screen screen) {
        return widgets(screen, MultiLineEditBox.class).get(0);
    }

    static List<EditBox> editBoxes(Screen screen) {
        return widgets(screen, EditBox.class);
    }

    /**
     * A new extractor for each call means the result holds only this one frame's text, in drawing
     * order.
     */
    static List<Component> render(Screen screen) {
        GuiGraphicsExtractor context = new GuiGraphicsExtractor();
        screen.extractRenderState(context, 0, 0, 0f);
        return context.drawn;
    }

    static Stream<String> drawnText(Screen screen) {
        return render(screen).stream().map(Component::getString);
    }
}
