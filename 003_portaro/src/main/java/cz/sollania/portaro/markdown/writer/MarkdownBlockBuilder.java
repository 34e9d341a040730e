/*
 * Writes a tree of Markdown blocks as text into one StringBuilder that the root builder shares
 * with every child builder it creates. Each child carries the line prefix and list nesting level
 * for its rows. Spans are written through MarkdownRowBuilder, which calls appendBeginRow once
 * before its first output to open a line with the indent and prefix. Output therefore appears in
 * the order blocks are appended, and nothing builds separate fragments.
 */
package cz.sollania.portaro.markdown.writer;

import cz.sollania.portaro.markdown.creator.Block;
import cz.sollania.portaro.markdown.creator.BlockAppendable;
import cz.sollania.portaro.markdown.creator.CustomValueWriter;
import cz.sollania.portaro.markdown.creator.Div;
import cz.sollania.portaro.markdown.creator.Heading;
import cz.sollania.portaro.markdown.creator.Paragraph;
import cz.sollania.portaro.markdown.creator.Span;
import cz.sollania.portaro.markdown.creator.SpanAppendable;
import cz.sollania.portaro.markdown.creator.UnorderedList;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.markdown.writer.MarkdownConstants.*;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MarkdownBlockBuilder<CUST> implements BlockAppendable<CUST> {
    @Nullable
    private final MarkdownBlockBuilder<CUST> parentBlockBuilder;
    @NonNull
    private final StringBuilder builder;
    @NonNull
    private final CustomValueWriter<CUST> customValueWriter;
    /**
     * Text written after the indent at the start of each row: empty for the root, a heading marker
     * or a list bullet for children.
     */
    @NonNull
    private final String blockPrefix;
    public static int NO_LIST_NESTING_LEVEL = -1;
    /**
     * -1 at the root; each nested unordered list adds one, so the first list level is 0 and gets
     * no indent.
     */
    private final int nestingLevel;

    public static <CUST> MarkdownBlockBuilder<CUST> create(@NonNull CustomValueWriter<CUST> customValueWriter) {
        return new MarkdownBlockBuilder<>(null, new StringBuilder(), customValueWriter, "", NO_LIST_NESTING_LEVEL);
    }

    private MarkdownBlockBuilder<CUST> blockBuilder(String blockPrefix, int listNestingLevel) {
        // The child writes into the same StringBuilder, so its text lands in order in the single
        // output.
        return new MarkdownBlockBuilder<CUST>(this, builder, customValueWriter, blockPrefix, listNestingLevel);
    }

    private SpanAppendable<CUST> spanAppender() {
        return new MarkdownRowBuilder<CUST>(this, builder, customValueWriter);
    }

    @Override
    public void appendHeading(Heading<CUST> heading) {
        // Only levels 1 to 4 are accepted; any other level throws before anything is written.
        String prefix = switch (heading.level()) {
            case 1 -> HEADING_LEVEL_1_PREFIX;
            case 2 -> HEADING_LEVEL_2_PREFIX;
            case 3 -> HEADING_LEVEL_3_PREFIX;
            case 4 -> HEADING_LEVEL_4_PREFIX;
            default -> throw new IllegalArgumentException("Invalid heading level: " + heading.level());
        };
        // The heading keeps the current nesting level but uses its own prefix, so its row is
        // indented like the enclosing list level.
        MarkdownBlockBuilder<CUST> block = blockBuilder(
            prefix,
            nestingLevel
        );
        SpanAppendable<CUST> blockRow = block.spanAppender();
        heading.content().appendTo(blockRow);
    }

    @Override
    public void appendParagraph(Paragraph<CUST> paragraph) {
        // One row builder takes all spans, so the paragraph fills a single line; a paragraph with
        // no spans writes nothing.
        SpanAppendable<CUST> blockRow = spanAppender();
        for (Span<CUST> span : paragraph.spans()) {
            span.appendTo(blockRow);
        }
    }

    @Override
    public void appendDiv(Div<CUST> div) {
        // A div adds no row or prefix of its own; its blocks are written as if appended directly
        // to this builder.
        for (Block<CUST> item : div.blocks()) {
            item.appendTo(this);
        }
    }

    @Override
    public void appendUnorderedList(UnorderedList<CUST> unorderedList) {
        // Example: a list at the root gets level 0 and rows "- item"; a list inside it gets level
        // 1 and rows "  - item".
        MarkdownBlockBuilder<CUST> unorderedListBuilder = blockBuilder(
            UNORDERED_LIST_PREFIX,
             nestingLevel + 1
        );
        // Each item that writes text opens its own row, so every item starts with the bullet.
        for (Block<CUST> item : unorderedList.items()) {
            item.appendTo(unorderedListBuilder);
        }
    }

    public void appendBeginRow() {
        // The separator goes before a row rather than after it, so the output has no leading or
        // trailing newline.
        if (!builder.isEmpty()) {
            builder.append(NEWLINE);
        }

        // The indent is the nesting level times LIST_NESTING_INDENT_SIZE spaces; level 2 gives
        // four spaces.
        if (nestingLevel != NO_LIST_NESTING_LEVEL) {
            builder.append(" ".repeat(nestingLevel * LIST_NESTING_INDENT_SIZE));
        }

        builder.append(blockPrefix);
    }

    @Override
    public String toString() {
        // Returns the whole shared buffer, so for a child builder it also includes text written by
        // its ancestors.
        return builder.toString();
    }
}
