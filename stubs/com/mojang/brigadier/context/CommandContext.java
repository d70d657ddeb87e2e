// Stand-in for the game, written from the mod's calls: Brigadier's command context.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
}
