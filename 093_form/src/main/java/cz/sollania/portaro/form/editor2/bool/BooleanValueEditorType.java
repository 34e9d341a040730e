/*
 * Lists the boolean editor display styles, of which SWITCH is the only one, each paired with its
 * JSON string. TO_JSON_CONVERTER lets Spring turn a constant into that string.
 */
package cz.sollania.portaro.form.editor2.bool;

import org.springframework.core.convert.converter.Converter;

public enum BooleanValueEditorType {

    SWITCH("switch"),

    ;

    private final String type;

    BooleanValueEditorType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static final Converter<BooleanValueEditorType, String> TO_JSON_CONVERTER = BooleanValueEditorType::getType;

}
