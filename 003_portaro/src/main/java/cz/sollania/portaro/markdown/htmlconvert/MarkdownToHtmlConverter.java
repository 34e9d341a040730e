/*
 * Turns Markdown text into HTML by parsing it into a node tree with the given CommonMark parser
 * and rendering that tree with the given renderer; null or blank input gives an empty string.
 */
package cz.sollania.portaro.markdown.htmlconvert;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

@RequiredArgsConstructor
public class MarkdownToHtmlConverter {
    @NonNull
    private final Parser parser;
    @NonNull
    private final HtmlRenderer renderer;

    public String convert(String markdown) {
        if (markdown == null || markdown.isBlank()) {
            return "";
        }

        Node document = parser.parse(markdown);
        return renderer.render(document);
    }
}
