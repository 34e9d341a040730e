/*
 * Text value format that pairs a view size with a view format. The oneline and multiline factories
 * both use simple text.
 */
package cz.sollania.portaro.record.detail.format;

public record TextValueFormat(TextViewSize viewSize, TextViewFormat viewFormat) implements ValueFormat {

    public static TextValueFormat ofOneline() {
        return new TextValueFormat(TextViewSize.ONELINE, TextViewFormat.SIMPLE_TEXT);
    }

    public static TextValueFormat ofMultiline() {
        return new TextValueFormat(TextViewSize.MULTILINE, TextViewFormat.SIMPLE_TEXT);
    }

    /**
     * Markdown always gets multiline size; there is no oneline Markdown factory.
     */
    public static TextValueFormat ofMarkdown() {
        return new TextValueFormat(TextViewSize.MULTILINE, TextViewFormat.MARKDOWN);
    }
}
