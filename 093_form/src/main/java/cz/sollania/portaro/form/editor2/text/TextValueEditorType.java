/*
 * Lists the kinds of text input a text editor can have; each constant carries a lowercase string
 * that TO_JSON_CONVERTER returns, so RICH_TEXTAREA becomes rich-textarea.
 */
package cz.sollania.portaro.form.editor2.text;

import org.springframework.core.convert.converter.Converter;

public enum TextValueEditorType {

    TEXT("text"), TEXTAREA("textarea"), RICH_TEXTAREA("rich-textarea"), EMAIL("email"), URL("url"), TEL("tel");

    private final String type;

    public static final Converter<TextValueEditorType, String> TO_JSON_CONVERTER = TextValueEditorType::getType;

    TextValueEditorType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
