// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs input lines, and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Builds the command and adds it under the root (merged into an existing command of that name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node kept in the tree, which is the earlier one when a command of that name
        // already existed; Brigadier returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses the line (no leading '/') for this source and runs the command of the last parsed node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseChildren(root, input, 0, source, Map.of());
        if (parse.error != null) {
            throw parse.error;
        }
        return parse.node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    /** Completions for the last (partial) word of the input, from every node that may be there for this source. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Set<Suggestion> found = new LinkedHashSet<>();
        collectSuggestions(root, input, 0, source, Map.of(), found);
        List<Suggestion> list = new ArrayList<>(found);
        list.sort(Comparator.comparing((Suggestion s) -> s.getText().toLowerCase()).thenComparing(Suggestion::getText));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }

    // ------------------------------------------------------------------ parsing

    /** Outcome of parsing from one node: a node with a command and its arguments, or the error that got farthest. */
    private static final class Parse<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final int cursor;
        final CommandSyntaxException error;

        private Parse(CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {
            this.node = node;
            this.arguments = arguments;
            this.cursor = cursor;
            this.error = error;
        }

        static <S> Parse<S> success(CommandNode<S> node, Map<String, Object> arguments, int cursor) {
            return new Parse<>(node, arguments, cursor, null);
        }

        static <S> Parse<S> failure(int cursor, CommandSyntaxException error) {
            return new Parse<>(null, Map.of(), cursor, error);
        }
    }

    /**
     * Tries each usable child of parent at start (literals before arguments) and returns the first full match
     * that ends on a node with a command; otherwise the failure that got farthest into the input.
     */
    private Parse<S> parseChildren(CommandNode<S> parent, String input, int start, S source,
                                   Map<String, Object> arguments) {
        Parse<S> best = null;
        // Every usable child is tried, and when one path fails the rest are still tried;
        // Brigadier, once the word equals a literal's name, tries only that literal.
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                if (child instanceof ArgumentCommandNode) {
                    best = farther(best, Parse.failure(start, e));
                }
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                best = farther(best, Parse.failure(reader.getCursor(), new CommandSyntaxException(
                        "Expected whitespace to end one argument, but found trailing data")));
                continue;
            }
            Map<String, Object> childArguments = withArgument(arguments, child, value);
            Parse<S> result;
            if (!reader.canRead()) {
                result = child.getCommand() != null
                        ? Parse.success(child, childArguments, reader.getCursor())
                        : Parse.failure(reader.getCursor(), unknownCommand(input));
            } else {
                reader.skip();
                result = reader.canRead()
                        ? parseChildren(child, input, reader.getCursor(), source, childArguments)
                        : Parse.failure(reader.getCursor(), unknownCommand(input));
            }
            if (result.error == null) {
                return result;
            }
            best = farther(best, result);
        }
        if (best != null) {
            return best;
        }
        // Nothing here matched: an unknown word where children were expected, or extra text after a leaf.
        boolean hasUsableChild = parent.getChildren().stream().anyMatch(child -> child.canUse(source));
        if (parent == root || hasUsableChild) {
            return Parse.failure(start, unknownCommand(input));
        }
        return Parse.failure(start, new CommandSyntaxException("Incorrect argument for command: " + input));
    }

    private static <S> Parse<S> farther(Parse<S> best, Parse<S> candidate) {
        return best == null || candidate.cursor > best.cursor ? candidate : best;
    }

    private static CommandSyntaxException unknownCommand(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    private static <S> Map<String, Object> withArgument(Map<String, Object> arguments, CommandNode<S> node,
                                                       Object value) {
        if (!(node instanceof ArgumentCommandNode)) {
            return arguments;
        }
        Map<String, Object> copy = new HashMap<>(arguments);
        copy.put(node.getName(), value);
        return copy;
    }

    // ------------------------------------------------------------------ suggestions

    /**
     * Walks down the words that parse completely; a child whose text reaches the end of the input (or that could
     * not parse the last, partial word) is asked for suggestions for the text from start.
     */
    private void collectSuggestions(CommandNode<S> parent, String input, int start, S source,
                                    Map<String, Object> arguments, Set<Suggestion> out) {
        boolean lastWord = input.indexOf(' ', start) < 0;
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Object value = null;
            boolean parsed;
            try {
                value = child.parse(reader);
                parsed = true;
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && reader.canRead()) {
                if (reader.peek() == ' ') {
                    collectSuggestions(child, input, reader.getCursor() + 1, source,
                            withArgument(arguments, child, value), out);
                }
                continue;
            }
            if (!parsed && !lastWord) {
                continue;
            }
            CommandContext<S> context = new CommandContext<>(source, input, arguments);
            try {
                out.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException | CompletionException e) {
                // A provider that fails offers nothing.
            }
        }
    }
}
