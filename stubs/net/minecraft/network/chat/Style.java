// Stand-in for the game, written from the mod's calls: a text's colour and formats.
package net.minecraft.network.chat;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(null, Set.of());

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return new Style(format, formats);
        }
        Set<ChatFormatting> more = new HashSet<>(formats);
        more.add(format);
        return new Style(color, Set.copyOf(more));
    }
}
