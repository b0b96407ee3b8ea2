// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses command lines against it, runs them and completes them. */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds a command under the root, merging it into an existing one of the same name; returns the node in the tree. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        // Returns the node now in the tree, which after a merge is the existing one, whereas
        // Brigadier returns the newly built node even when it was merged into an older one.
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        CommandNode<S> inTree = root.getChild(node.getName());
        return inTree instanceof LiteralCommandNode ? (LiteralCommandNode<S>) inTree : node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /** Parses from the reader's cursor; the reader itself is not moved. */
    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root, command.getCursor());
        return parseChildren(root, new StringReader(command), context);
    }

    /**
     * Tries each child of {@code node} the source may use at the reader's cursor, following each one that
     * fits on into its own children, and keeps the best result. When none fits, the result stops here with
     * the children's errors.
     */
    private ParseResults<S> parseChildren(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> failures = new LinkedHashMap<>();
        ParseResults<S> best = null;
        // No redirect is followed here, unlike Brigadier, which continues a redirected node's
        // parse from its target.
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContextBuilder<S> childContext = context.copy();
            StringReader childReader = new StringReader(reader);
            try {
                try {
                    child.parse(childReader, childContext);
                } catch (RuntimeException e) {
                    throw BuiltInExceptions.DISPATCHER_PARSE_EXCEPTION.createWithContext(childReader, e.getMessage());
                }
                if (childReader.canRead() && childReader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw BuiltInExceptions.DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR.createWithContext(childReader);
                }
            } catch (CommandSyntaxException e) {
                failures.put(child, e);
                continue;
            }
            childContext.withCommand(child.getCommand());
            ParseResults<S> result;
            if (childReader.canRead(2)) {
                childReader.skip();
                result = parseChildren(child, childReader, childContext);
            } else {
                result = new ParseResults<>(childContext, childReader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, reader, failures);
    }

    /** Prefers a parse that read all the input, then one without errors, then the one that read further. */
    private static boolean isBetter(ParseResults<?> a, ParseResults<?> b) {
        boolean aDone = !a.getReader().canRead();
        boolean bDone = !b.getReader().canRead();
        if (aDone != bDone) {
            return aDone;
        }
        boolean aClean = a.getExceptions().isEmpty();
        boolean bClean = b.getExceptions().isEmpty();
        if (aClean != bClean) {
            return aClean;
        }
        // A tie on both earlier tests goes to the parse that read further; Brigadier keeps the
        // earlier child on such a tie.
        return a.getReader().getCursor() > b.getReader().getCursor();
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs the command of the last node matched and returns its result. With input left unread it throws
     * instead: the one error recorded if there is exactly one, else unknown command when nothing matched, else
     * unknown argument. It also throws unknown command when the last node matched has no command.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getRange().isEmpty()) {
                throw BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND.createWithContext(reader);
            }
            throw BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT.createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build();
        Command<S> command = context.getCommand();
        if (command == null) {
            throw BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND.createWithContext(reader);
        }
        return command.run(context);
    }

    /** Completions for the end of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /**
     * Completions at {@code cursor}: the usable children of the last node matched wholly before the cursor
     * are asked for completions of the text from just after that node up to the cursor. Literals offer
     * themselves when they start with that text (ignoring case); an argument asks its custom provider, else
     * its type.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        CommandNode<S> parent = context.getRootNode();
        int start = context.getRange().getStart();
        for (ParsedCommandNode<S> parsed : context.getNodes()) {
            if (parsed.getRange().getEnd() >= cursor) {
                break;
            }
            parent = parsed.getNode();
            start = parsed.getRange().getEnd() + 1;
        }
        String full = parse.getReader().getString();
        String typed = full.substring(0, cursor);
        String typedLower = typed.toLowerCase(Locale.ROOT);
        CommandContext<S> built = context.build();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            // Children the source may not use are skipped here, whereas Brigadier asks every child
            // of the node for suggestions.
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(built, new SuggestionsBuilder(typed, typedLower, start)));
            } catch (CommandSyntaxException ignored) {
                // A child that cannot complete here offers nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
                .thenApply(done -> Suggestions.merge(full, futures.stream().map(CompletableFuture::join).toList()));
    }
}
