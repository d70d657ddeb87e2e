// Stand-in for the game, written from the mod's calls: Brigadier's dispatcher, for commands of one word.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public final class CommandDispatcher<S> {
    private final Map<String, Command<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    public int execute(String input, S source) {
        Command<S> command = commands.get(input.strip());
        if (command == null) {
            throw new IllegalArgumentException("Unbekannter Befehl: " + input);
        }
        return command.run(new CommandContext<>());
    }
}
