/*
 * Text rendering modes: simple text or Markdown.
 */
package cz.sollania.portaro.record.detail.format;

public enum TextViewFormat {

    SIMPLE_TEXT,
    MARKDOWN,
}
