/*
 * Writes the inline content of one row into the shared buffer, wrapping italic, bold and link
 * content in Markdown markers. Before the first output it asks the parent block builder to begin
 * the row. Nested content is appended back through the same instance, so it stays on the same
 * line.
 */
package cz.sollania.portaro.markdown.writer;

import cz.sollania.portaro.markdown.creator.BoldText;
import cz.sollania.portaro.markdown.creator.CustomValueWriter;
import cz.sollania.portaro.markdown.creator.ItalicText;
import cz.sollania.portaro.markdown.creator.Link;
import cz.sollania.portaro.markdown.creator.Plaintext;
import cz.sollania.portaro.markdown.creator.SpanAppendable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.markdown.writer.MarkdownConstants.*;

@RequiredArgsConstructor
public class MarkdownRowBuilder<CUST> implements SpanAppendable<CUST> {
    /**
     * Stays true until the first output, so the row start (newline, indent, prefix) is written
     * once per row builder.
     */
    private boolean empty = true;
    @NonNull
    private final MarkdownBlockBuilder<CUST> parentBlockBuilder;
    @NonNull
    private final StringBuilder builder;
    @NonNull
    private final CustomValueWriter<CUST> customValueWriter;

    @Override
    public void appendPlaintext(Plaintext<CUST> plaintext) {
        appendBeginRowIfStart();
        // appendStringValue calls appendBeginRowIfStart again, which does nothing here because the
        // flag is already cleared.
        appendStringValue(plaintext.value());
    }

    @Override
    public void appendItalic(ItalicText<CUST> italicText) {
        appendBeginRowIfStart();
        builder.append(ITALIC_PREFIX);
        // Inner content goes through this same builder and so shares the row; for example, bold
        // text "a" inside italics gives "***a***".
        italicText.content().appendTo(this);
        builder.append(ITALIC_SUFFIX);
    }

    @Override
    public void appendBold(BoldText<CUST> boldText) {
        appendBeginRowIfStart();
        builder.append(BOLD_PREFIX);
        boldText.content().appendTo(this);
        builder.append(BOLD_SUFFIX);
    }

    @Override
    public void appendLink(Link<CUST> link) {
        appendBeginRowIfStart();
        builder.append(LINK_TEXT_PREFIX);
        link.text().appendTo(this);
        builder.append(LINK_SUFFIX);
        // The URL is appended as given after the bracketed text: text "x" and url "u" give
        // "[x](u)".
        builder.append(LINK_URL_PREFIX).append(link.url()).append(LINK_URL_SUFFIX);
    }

    @Override
    public void appendStringValue(String str) {
        appendBeginRowIfStart();
        builder.append(str);
    }

    @Override
    public void appendCustom(CUST customObject) {
        // No row start is written here; it comes from whichever append method the custom writer
        // calls on this builder, and if the writer appends nothing the row is never opened.
        customValueWriter.writeCustom(customObject, this);
    }

    private void appendBeginRowIfStart() {
        if (empty) {
            parentBlockBuilder.appendBeginRow();
            empty = false;
        }
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
