/*
 * Entry points that turn blocks into a Markdown string. Each call uses a fresh root builder, so
 * calls share no state.
 */
package cz.sollania.portaro.markdown.writer;

import cz.sollania.portaro.markdown.creator.Block;
import cz.sollania.portaro.markdown.creator.CustomValueWriter;

import static cz.sollania.portaro.markdown.creator.GenericElements.div;
import static cz.sollania.portaro.markdown.writer.MarkdownBlockBuilder.create;

public class MarkdownWriter {
    @SafeVarargs
    public static String writeSimple(Block<String> ... items) {
        // Custom values are Strings and are written as plain text.
        return write((customObject, rowBuilder) -> rowBuilder.appendStringValue(customObject), items);
    }

    @SafeVarargs
    public static <CUST> String write(CustomValueWriter<CUST> customValueWriter, Block<CUST> ... items) {
        MarkdownBlockBuilder<CUST> appender = create(customValueWriter);
        // The items are wrapped in one div block and appended to the root builder, and the
        // accumulated buffer is returned.
        div(items).appendTo(appender);
        return appender.toString();
    }
}
